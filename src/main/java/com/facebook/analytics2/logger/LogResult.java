/*
 * A one-method result the logger hands back for each logged event.
 */
package com.facebook.analytics2.logger;

/** What logging an event gave back: whether the event was taken (not dropped by a filter). */
public interface LogResult {
  boolean isSuccess();
}
