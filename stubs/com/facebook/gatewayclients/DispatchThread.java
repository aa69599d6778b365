// Stand-in for the maker's gateway-clients library (com.facebook.gatewayclients): a named looper
// thread that work is posted to.
package com.facebook.gatewayclients;

import android.os.Handler;
import android.os.HandlerThread;

public class DispatchThread {
  private final String name;
  private HandlerThread thread;
  private Handler handler;

  public DispatchThread(String name) {
    this.name = name;
  }

  /** Starts the looper once; later calls keep the running thread. */
  public synchronized void start() {
    if (thread == null) {
      thread = new HandlerThread(name);
      thread.start();
      handler = new Handler(thread.getLooper());
    }
  }

  public synchronized Handler getHandler() {
    return handler;
  }

  /** False when the thread has not been started. */
  public boolean post(Runnable runnable) {
    Handler h = getHandler();
    return h != null && h.post(runnable);
  }

  public void execute(Runnable runnable) {
    post(runnable);
  }
}
