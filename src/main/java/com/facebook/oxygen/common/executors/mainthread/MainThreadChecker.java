/*
 * Detects the main thread by comparing the current thread with the main Looper's thread. This
 * needs no message posting and can be called from any thread.
 */
package com.facebook.oxygen.common.executors.mainthread;

import android.os.Handler;
import android.os.Looper;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MainThreadChecker implements MainThreadDetector {
  private Handler handler;

  public static final MainThreadChecker create(
      int ignored, InjectionContext injectionContext, Object injectableContext) {
    return new MainThreadChecker();
  }

  public MainThreadChecker() {
    handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public boolean isOnMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
}
