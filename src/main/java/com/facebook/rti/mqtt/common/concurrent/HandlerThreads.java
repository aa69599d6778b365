/*
 * Checks whether the calling thread is the thread of a handler's looper.
 */
package com.facebook.rti.mqtt.common.concurrent;

import android.os.Handler;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HandlerThreads {
  public static boolean isOnLooperThread(Handler handler) {
    // A null handler yields false instead of throwing.
    return handler != null && handler.getLooper().getThread() == Thread.currentThread();
  }
}
