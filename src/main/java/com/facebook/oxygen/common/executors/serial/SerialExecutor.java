package com.facebook.oxygen.common.executors.serial;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.executors.queued.QueuedExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A Serial Executor is an QueuedExecutor implementation that:
 *
 * <ul>
 *   <li>can only have one worker on it.
 *   <li>allows for EXTERNAL callers to queue work on the Executor.
 * </ul>
 *
 * <p>Work is queued on a {@link LinkedBlockingQueue} and run on the given executor.
 *
 * <p>This class is safe for external callers to modify, thus all mutations are synchronized.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SerialExecutor extends QueuedExecutor implements SerialListeningExecutorService {

  /**
   * maximumWorkers is fixed at 1 to match the single-worker contract. The LinkedBlockingQueue is
   * created without a capacity, so its limit is Integer.MAX_VALUE.
   */
  public SerialExecutor(Executor executor) {
    super(
        /* name= */ "SerialExecutor",
        /* maximumWorkers= */ 1,
        executor,
        new LinkedBlockingQueue<>());
  }

  /**
   * Synchronized on this instance so that concurrent external callers enqueue one at a time.
   */
  @Override
  public synchronized void execute(Runnable command) {
    super.execute(command);
  }
}
