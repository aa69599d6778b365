/*
 * Implementers alone define isEnabled, because nothing here provides a default.
 */
package com.facebook.analytics.structuredlogger.base;

/** The first view of an event built with send(): callers check isEnabled() before filling it. */
public interface EventStart {
  boolean isEnabled();
}
