/*
 * Sends upload requests to UploadScheduler with either a batching delay or a network requirement.
 * The upload-now overload also records its arguments, so the two-argument overload can replay
 * them. All overloads share the instance lock, so a replay never sees a half-recorded request.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;

/**
 * Starts uploads that are wanted now: within the batching delay when batching is allowed, else at
 * once. The last such request is kept, so an "upload now" can be sent again while batches are left.
 */
final class UploadJobDispatcher {
  private static final UploadJobDispatcher INSTANCE = new UploadJobDispatcher();

  private String lastAction;
  private UploadFileReader lastReader;
  private int lastJobId;
  private long lastDelayMs;

  private UploadJobDispatcher() {}

  static UploadJobDispatcher getInstance() {
    return INSTANCE;
  }

  /**
   * Sends the last upload-now request again if its store has batches left; batching keeps its
   * delay, otherwise it runs at once.
   */
  synchronized void dispatch(Context context, boolean isBatchable) {
    // Nothing is replayed before the first upload-now request, or once its store has no batch
    // files left.
    if (lastReader != null && !lastReader.listBatches().isEmpty()) {
      UploadScheduler.getInstance(context)
          .scheduleJob(lastJobId, lastAction, lastReader, null, 0, isBatchable ? lastDelayMs : 0, false);
    }
  }

  /** An upload that waits for a network (the device is offline), for the given user if any. */
  synchronized void dispatch(
      Context context,
      String action,
      UploadFileReader reader,
      String userId,
      int jobId,
      JobManager.JobConstraints constraints) {
    // Missing constraints mean the job may run as soon as a network is there.
    long minDelay = constraints != null ? constraints.minDelayMs : 0;
    long maxDelay = constraints != null ? constraints.maxDelayMs : 0;
    UploadScheduler.getInstance(context).scheduleJob(jobId, action, reader, userId, minDelay, maxDelay, true);
  }

  /** An upload to run now, or within jobDelayMs when it may wait for more events. */
  synchronized void dispatch(
      Context context, String action, UploadFileReader reader, int jobId, boolean isBatchable, long jobDelayMs) {
    lastAction = action;
    lastReader = reader;
    lastJobId = jobId;
    lastDelayMs = jobDelayMs;
    // Upload-now jobs need no network and have zero minimum latency; when not batchable, the
    // deadline is zero too.
    UploadScheduler.getInstance(context)
        .scheduleJob(jobId, action, reader, null, 0, isBatchable ? jobDelayMs : 0, false);
  }
}
