/*
 * Pairs three named levels with android.os.Process priority values; on Android's scale a lower
 * number is a higher priority, so FOREGROUND holds the smallest value and BACKGROUND the largest.
 */
package com.facebook.oxygen.common.executors.factory;

import android.os.Process;

/** The Android thread priorities the app's thread pools run at. */
public enum ThreadPriority {
  BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND),
  NORMAL(Process.THREAD_PRIORITY_DEFAULT),
  FOREGROUND(Process.THREAD_PRIORITY_FOREGROUND);

  private final int androidThreadPriority;

  ThreadPriority(int androidThreadPriority) {
    this.androidThreadPriority = androidThreadPriority;
  }

  public int getAndroidThreadPriority() {
    return androidThreadPriority;
  }
}
