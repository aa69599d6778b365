/*
 * One boolean check, true while startup is still underway.
 */
package com.facebook.analytics2.logger.interfaces;

/** Whether the app is still starting up; events logged meanwhile are tagged. */
public interface StartupStateProvider {
  boolean isEnabled();
}
