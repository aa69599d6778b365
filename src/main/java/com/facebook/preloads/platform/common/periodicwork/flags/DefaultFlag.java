package com.facebook.preloads.platform.common.periodicwork.flags;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

/** Provides the default value (false) of a periodic work flag. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DefaultFlag {
  /**
   * Ignores all of its arguments, so every flag bound through this factory starts as false.
   */
  public static final Boolean create(int unused, InjectionContext context, Object constructorParams) {
    return defaultValue();
  }

  static Boolean defaultValue() {
    return false;
  }
}
