/*
 * Turns a JobRequest into a job on UploadScheduler that requires a network, using the request's
 * delay bounds or, without them, none. JobConstraints, JobRequest and JobPayload are plain holders
 * for the values a job is built from.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;

/** Queues upload jobs that must wait for a network: they run once one is there. */
final class JobManager {
  private static JobManager instance;
  private final Context context;

  private JobManager(Context context) {
    this.context = context;
  }

  static synchronized JobManager getInstance(Context context) {
    if (instance == null) {
      // The application context is kept so the singleton holds no activity or service alive.
      instance = new JobManager(context.getApplicationContext());
    }
    return instance;
  }

  void enqueue(String jobName, JobRequest request) {
    JobConstraints constraints =
        request.constraints != null ? request.constraints : new JobConstraints(0L, 0L, jobName);
    UploadScheduler.getInstance(context)
        .scheduleJob(
            request.jobId,
            request.action,
            request.reader,
            request.userId,
            constraints.minDelayMs,
            constraints.maxDelayMs,
            true);
  }

  /** How soon a job may and must run (ms from now), and what it is for. */
  static final class JobConstraints {
    final long minDelayMs;
    final long maxDelayMs;
    final String tag;

    JobConstraints(long minDelayMs, long maxDelayMs, String tag) {
      this.minDelayMs = minDelayMs;
      this.maxDelayMs = maxDelayMs;
      this.tag = tag;
    }
  }

  /** One upload job: which store, for which action and user, under which constraints. */
  static final class JobRequest {
    final String name;
    final String userId;
    final String action;
    final UploadFileReader reader;
    final int jobId;
    final JobConstraints constraints;

    private JobRequest(
        String name, String userId, String action, UploadFileReader reader, int jobId, JobConstraints constraints) {
      this.name = name;
      this.userId = userId;
      this.action = action;
      this.reader = reader;
      this.jobId = jobId;
      this.constraints = constraints;
    }

    static JobRequest create(
        String name,
        String userId,
        String action,
        UploadFileReader reader,
        int jobId,
        JobConstraints constraints,
        Context context) {
      return new JobRequest(name, userId, action, reader, jobId, constraints);
    }
  }

  /** The user a logout upload is made for. */
  static final class JobPayload {
    private final String userId;

    JobPayload(String userId) {
      this.userId = userId;
    }

    String getUserId() {
      return userId;
    }
  }
}
