/*
 * Implements the database thread check by delegating to a ThreadAssertion, which is reached
 * through a Lazy handle created with the instance and read on each check call.
 */
package com.facebook.oxygen.common.strictmode;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Lazy;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.executors.mainthread.ThreadAssertion;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class UiThreadDatabaseCheckerImpl implements UiThreadDatabaseChecker {
  private final Lazy<ThreadAssertion> logger = Ultralight.getProvider(BindingIds.THREAD_ASSERTION);

  /**
   * This is the injector factory hook: it ignores id, context and qualifier and builds a new
   * instance on every call.
   */
  public static final UiThreadDatabaseCheckerImpl provide(
      int id,
      InjectionContext context,
      Object qualifier) {
    return new UiThreadDatabaseCheckerImpl();
  }

  @Override
  public void check() {
    // ThreadAssertion decides whether a main-thread call throws, logs or does nothing.
    logger.get().assertNotOnMainThread("Database accessed from a UI Thread.");
  }
}
