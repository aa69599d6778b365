/*
 * Abstract base for structured events that keeps no field values itself: each typed put hands its
 * field name and value straight to the EventLogger passed to the constructor, and isEnabled and
 * flush ask that same logger.
 */
package com.facebook.analytics.structuredlogger.base;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseEvent<T> {
  /**
   * Set once by the constructor and used by every call below.
   */
  EventLogger logger;

  protected BaseEvent(EventLogger logger) {
    this.logger = logger;
  }

  protected void put(String fieldName, String value) {
    logger.log(fieldName, value);
  }

  protected void put(String fieldName, Integer value) {
    logger.log(fieldName, value);
  }

  protected void put(String fieldName, Long value) {
    logger.log(fieldName, value);
  }

  protected void put(String fieldName, Boolean value) {
    logger.log(fieldName, value);
  }

  protected void put(String fieldName, Map value) {
    logger.log(fieldName, value);
  }

  protected void put(String fieldName, EventPayload value) {
    logger.log(fieldName, value);
  }

  public boolean isEnabled() {
    return logger.isEnabled();
  }

  public void flush() {
    logger.flush();
  }
}
