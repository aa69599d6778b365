package com.facebook.oxygen.common.jobqueue;

import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

/**
 * Base class for task processing in {@link JobQueueService}
 *
 * <p>Implementations are linked to their worker id through a {@link WorkerInfo}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class JobWorker {
  /**
   * Provider is taken at construction, but get is called only in enqueue.
   */
  private InjectProvider<JobQueueManager> jobQueueManager;

  public JobWorker() {
    this.jobQueueManager = InjectorRegistry.getProvider(BindingIds.JOB_QUEUE_MANAGER);
  }

  /**
   * The id for this worker instance.
   *
   * @return a unique id string to dispatch the worker with.
   */
  protected abstract String getWorkerId();

  /**
   * Do the given work intended for this dispatcher.
   *
   * @param workerIntent the scheduled worker intent.
   */
  protected abstract void doWork(final Intent workerIntent);

  /** Schedule another worker to work on this worker thread. */
  protected final void enqueue(final Intent workerIntent) {
    // Always uses this worker's own id, so the work is dispatched back to this worker type.
    jobQueueManager.get().enqueueWork(getWorkerId(), workerIntent);
  }
}
