package com.facebook.oxygen.common.executors.factory;

/**
 * Sets the calling thread's Android priority to the factory's priority before running the wrapped
 * Runnable.
 */
class PriorityRunnable implements Runnable {

  final NamedThreadFactory threadFactory;
  final Runnable runnable;

  PriorityRunnable(NamedThreadFactory threadFactory, Runnable runnable) {
    this.threadFactory = threadFactory;
    this.runnable = runnable;
  }

  @Override
  public void run() {
    try {
      // setThreadPriority(int) changes the calling thread, so this must run on the created thread,
      // not in newThread.
      android.os.Process.setThreadPriority(threadFactory.priority);
    } catch (Throwable t) {
      // Failing to set the priority is ignored; the runnable still runs.
    }
    runnable.run();
  }
}
