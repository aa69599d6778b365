package com.facebook.oxygen.common.executors.factory;

import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory which creates Threads with a given numbered prefix.
 *
 * <p>Each thread is named with the prefix followed by an increasing number starting at 1, and runs
 * with the configured Android thread priority.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class NamedThreadFactory implements ThreadFactory {

  /**
   * Starts at 1, and getAndIncrement is atomic, so concurrent newThread calls get distinct
   * suffixes. For example, prefix "Bg_io" gives Bg_io1, Bg_io2, and so on.
   */
  private final AtomicInteger threadCount = new AtomicInteger(1);

  private final String namePrefix;
  /**
   * Package-private so that PriorityRunnable can read it on the new thread.
   */
  final int priority;

  public NamedThreadFactory(String namePrefix, int priority) {
    this.namePrefix = namePrefix;
    this.priority = priority;
  }

  public NamedThreadFactory(String namePrefix, ThreadPriority priority) {
    this(namePrefix, priority.getAndroidThreadPriority());
  }

  @Override
  public Thread newThread(Runnable r) {
    // The priority is applied inside the new thread rather than here.
    PriorityRunnable runnable = new PriorityRunnable(this, r);
    return new Thread(runnable, namePrefix + threadCount.getAndIncrement());
  }
}
