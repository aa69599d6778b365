package com.facebook.oxygen.common.init;

import com.facebook.infer.annotation.Nullsafe;

/** Declares an initialization task run during the high-priority init phase. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ForegroundInitializer {
  /**
   * Runs on the foreground executor; a throw goes to the failure listeners.
   */
  void initialize();
}
