/*
 * One method returning Object, so callers get no compile-time type.
 */
package com.facebook.rti.common.util;

/** Supplies a value each time it is asked. */
public interface ValueProvider {
  Object get();
}
