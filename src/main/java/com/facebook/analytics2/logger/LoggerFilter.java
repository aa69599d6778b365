/*
 * One check per event name, with no access to the event's fields.
 */
package com.facebook.analytics2.logger;

/** Decides by event name whether an event is logged. */
public interface LoggerFilter {
  boolean shouldLog(String eventName);
}
