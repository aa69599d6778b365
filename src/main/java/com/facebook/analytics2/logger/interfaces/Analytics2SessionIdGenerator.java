/*
 * One method yields the current id, and the nested enum pairs each app state with its short code.
 */
package com.facebook.analytics2.logger.interfaces;

/**
 * Gives the id of the current analytics session. The id carries the app state ("fg" or "bg"), so
 * a session can tell whether it was logged in the background.
 */
public interface Analytics2SessionIdGenerator {
  String getSessionId();

  enum AppState {
    FOREGROUND("fg"),
    BACKGROUND("bg");

    /**
     * Read directly, since there is no getter.
     */
    public final String mValue;

    AppState(String value) {
      mValue = value;
    }
  }
}
