/*
 * Sets an uncaught-exception handler on a handler thread and returns that same thread, so the call
 * can be chained between construction and start().
 */
package com.facebook.oxygen.common.thread;

import android.os.HandlerThread;

/** Helpers for the app's handler threads. */
public final class HandlerThreadUtil {

  private HandlerThreadUtil() {}

  /** Sets the thread's uncaught-exception handler and hands the same thread back. */
  public static HandlerThread withExceptionHandler(
      HandlerThread thread, Thread.UncaughtExceptionHandler handler) {
    thread.setUncaughtExceptionHandler(handler);
    return thread;
  }
}
