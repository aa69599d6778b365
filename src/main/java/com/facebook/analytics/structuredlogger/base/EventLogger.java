/*
 * Sink behind BaseEvent: one log overload for each value type a BaseEvent put accepts, plus the
 * isEnabled and flush calls that BaseEvent passes through unchanged.
 */
package com.facebook.analytics.structuredlogger.base;

import java.util.Map;

public interface EventLogger<T> {
  void log(String key, EventPayload value);

  void log(String key, Long value);

  void log(String key, String value);

  void log(String key, Integer value);

  void log(String key, Boolean value);

  void log(String key, Map value);

  boolean isEnabled();

  void flush();

}
