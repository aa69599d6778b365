/*
 * send() is a default alias for flush(), so implementers supply only flush.
 */
package com.facebook.analytics.structuredlogger.base;

/** The last step of an event builder: send() hands the fields put so far to the logger. */
public interface EventBuilder<T> {
  void flush();

  default void send() {
    flush();
  }
}
