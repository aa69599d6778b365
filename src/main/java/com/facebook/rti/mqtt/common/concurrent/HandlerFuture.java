/*
 * Base future tied to a Handler; subclasses that are also Runnables are taken off its queue when
 * cancelled.
 */
package com.facebook.rti.mqtt.common.concurrent;

import android.os.Handler;

/**
 * A future for a task posted to a Handler. Cancelling also takes the task off the handler's queue
 * when the future is itself the posted Runnable.
 */
public abstract class HandlerFuture<V> extends ForwardingFuture<V> {
  protected final Handler handler;

  protected HandlerFuture(Handler handler) {
    this.handler = handler;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    if (this instanceof Runnable) {
      // Removing the task first keeps a post that is still queued from running once the future
      // reports cancelled.
      handler.removeCallbacks((Runnable) this);
    }
    return super.cancel(mayInterruptIfRunning);
  }
}
