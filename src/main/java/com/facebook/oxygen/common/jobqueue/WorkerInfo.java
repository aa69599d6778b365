package com.facebook.oxygen.common.jobqueue;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;

/**
 * Links a worker id to the provider of its {@link JobWorker} implementation.
 *
 * <p>The id should match the one returned by {@link JobWorker#getWorkerId()}; it is used to route
 * work.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class WorkerInfo {
  /**
   * Called on every dispatch and by the collision scan, so it may create workers repeatedly.
   */
  private final InjectProvider<? extends JobWorker> workerProvider;

  public WorkerInfo(final InjectProvider<? extends JobWorker> workerProvider) {
    this.workerProvider = workerProvider;
  }

  /**
   * Matched with Objects.equals against the wrapper intent's action. Only the first WorkerInfo
   * with a given id is ever used.
   */
  public abstract String getWorkerId();

  public final InjectProvider<? extends JobWorker> getWorkerProvider() {
    return workerProvider;
  }
}
