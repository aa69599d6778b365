/*
 * isSampled and shouldLog are default aliases of isEnabled, so an implementer overrides isEnabled
 * and all three answers agree.
 */
package com.facebook.analytics.structuredlogger.base;

/**
 * The first view of an event: callers ask it whether the event will be logged before filling it.
 * Both questions are answered by the event's logger (BaseEvent.isEnabled()).
 */
public interface LogEvent {
  boolean isEnabled();

  default boolean isSampled() {
    return isEnabled();
  }

  default boolean shouldLog() {
    return isEnabled();
  }
}
