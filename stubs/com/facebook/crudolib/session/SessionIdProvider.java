package com.facebook.crudolib.session;

/**
 * Stand-in for crudolib's SessionIdProvider (com.facebook.crudolib.session): the id of the current
 * analytics session, set by whoever starts sessions.
 */
public final class SessionIdProvider {
  private static volatile String currentSessionId;

  private SessionIdProvider() {}

  public static String getCurrentSessionId() {
    return currentSessionId;
  }

  public static void setCurrentSessionId(String sessionId) {
    currentSessionId = sessionId;
  }
}
