/*
 * Guards work that must stay off the main thread. It asks a main-thread detector, obtained from
 * the Ultralight provider on every check, and fails when the caller is on the main thread.
 */
package com.facebook.oxygen.common.executors.mainthread;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.google.common.base.Preconditions;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MainThreadAssertion implements ThreadAssertion {
  private final InjectProvider<MainThreadDetector> serialExecutorProvider;

  public static final MainThreadAssertion create(
      int ignored, InjectionContext injectionContext, Object injectableContext) {
    return new MainThreadAssertion();
  }

  public MainThreadAssertion() {
    serialExecutorProvider = Ultralight.getProvider(BindingIds.MAIN_THREAD_DETECTOR);
  }

  @Override
  public void assertNotOnMainThread(String errorMessage) {
    // checkState throws IllegalStateException with the given message on the main thread. On any
    // other thread it returns without effect.
    Preconditions.checkState(!serialExecutorProvider.get().isOnMainThread(), errorMessage);
  }
}
