/*
 * Links the two phases: when the foreground task succeeds it schedules the background phase with
 * the same start() future, and on failure it fails that future so the background phase never runs.
 */
package com.facebook.oxygen.common.init;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

/** Essentially an anonymous class. */
class ForegroundCallback implements FutureCallback<Object> {
  final AppInitializer initializer;
  final SettableFuture future;

  ForegroundCallback(AppInitializer appInitializer, SettableFuture appFuture) {
    initializer = appInitializer;
    future = appFuture;
  }

  @Override
  public void onSuccess(Object result) {
    initializer.scheduleBackground(future);
  }

  @Override
  public void onFailure(Throwable ex) {
    future.setException(ex);
  }
}
