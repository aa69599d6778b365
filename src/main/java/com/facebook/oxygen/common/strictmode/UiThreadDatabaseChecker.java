package com.facebook.oxygen.common.strictmode;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Checks if database was accessed from the main thread
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface UiThreadDatabaseChecker {
  /**
   * Called before a database access; the implementation decides what happens when that access is
   * on the main thread.
   */
  void check();
}
