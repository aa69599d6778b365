package com.facebook.analytics.structuredlogger.base;

import com.facebook.infer.annotation.Nullsafe;

/**
 * A generic source with no arguments. It uses RUNTIME mode, not the LOCAL mode of the event base
 * classes.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface Supplier<T> {
  /** Returns a value of type {@code T}. */
  T get();
}
