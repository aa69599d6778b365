/*
 * One yes-or-no query; the detection itself lives in implementations.
 */
package com.facebook.oxygen.common.executors.mainthread;

/** Tells whether the calling thread is the app's main thread. */
public interface MainThreadDetector {
  boolean isOnMainThread();
}
