/*
 * Last step of the AppInitializer chain: when the background phase task finishes, it completes the
 * shared start() future with null on success, or with the task's exception on failure.
 */
package com.facebook.oxygen.common.init;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;

/** Essentially an anonymous class. */
class BackgroundCallback implements FutureCallback<Object> {
  final AppInitializer initializer;
  final SettableFuture future;

  BackgroundCallback(AppInitializer appInitializer, SettableFuture appFuture) {
    initializer = appInitializer;
    future = appFuture;
  }

  @Override
  public void onSuccess(Object result) {
    future.set((Object) null);
  }

  @Override
  public void onFailure(Throwable ex) {
    future.setException(ex);
  }
}
