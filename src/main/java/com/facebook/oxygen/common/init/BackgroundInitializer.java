package com.facebook.oxygen.common.init;

import com.facebook.infer.annotation.Nullsafe;

/** Declares an initialization task run during the low-priority init phase. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface BackgroundInitializer {
  /**
   * Runs after all foreground initializers and is also submitted to the foreground executor.
   */
  void initialize();
}
