// Stand-in for DispatchThread of the maker's gateway-clients library: a named HandlerThread whose
// Handler runs posted, executed and delayed work one at a time, in order.
package com.facebook.gatewayclients;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class DispatchThread implements Executor {
  private final HandlerThread thread;
  private volatile Handler handler;

  public DispatchThread(String name) {
    thread = new HandlerThread(name);
  }

  /** Starts the thread once; later calls do nothing. */
  public synchronized void start() {
    if (handler == null) {
      thread.start();
      handler = new Handler(thread.getLooper());
    }
  }

  /** Null until start(). */
  public Handler getHandler() {
    return handler;
  }

  /** False when the thread is not started, or its looper has quit. */
  public boolean post(Runnable runnable) {
    Handler h = handler;
    return h != null && h.post(runnable);
  }

  /** Runs the task after delayMs; false when it cannot be queued. */
  public boolean schedule(long delayMs, Runnable runnable) {
    Handler h = handler;
    return h != null && h.postDelayed(runnable, delayMs);
  }

  @Override
  public void execute(Runnable runnable) {
    if (!post(runnable)) {
      throw new RejectedExecutionException("DispatchThread " + thread.getName() + " is not running");
    }
  }
}
