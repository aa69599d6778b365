/*
 * log() only calls flush(), so implementers provide flush alone.
 */
package com.facebook.analytics.structuredlogger.base;

/** The last step of an event builder: log() hands the fields put so far to the logger. */
public interface LogEventBuilder<T> {
  void flush();

  default void log() {
    flush();
  }
}
