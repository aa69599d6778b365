/*
 * Builds system JobScheduler jobs for uploads; each job's extras carry its id, action, batch
 * directory, user and retry count, which the job service reads back. The wall-clock schedule call
 * also records the start time per job id. getNextUploadTime reports that time until the job runs
 * or is cancelled. All state sits behind the instance lock.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules upload jobs with the system job scheduler. A job carries its store's batch directory,
 * the action that asked for it and, for a logout, the user; it runs in the upload job service
 * (LollipopUploadService unless the app names another).
 */
public class UploadScheduler {
  static final String EXTRA_JOB_ID = "job_id";
  static final String EXTRA_ACTION = "action";
  static final String EXTRA_BATCH_DIR = "batch_dir";
  static final String EXTRA_USER_ID = "user_id";
  static final String EXTRA_RETRY_COUNT = "retry_count";

  private static UploadScheduler instance;

  private final Context context;
  /**
   * The service class named in each JobInfo; changing it affects only jobs scheduled later.
   */
  private Class<? extends JobService> jobServiceClass = LollipopUploadService.class;
  private final Map<Integer, Long> nextUploadTimes = new HashMap<>();

  private UploadScheduler(Context context) {
    this.context = context;
  }

  public static synchronized UploadScheduler getInstance(Context context) {
    if (instance == null) {
      instance = new UploadScheduler(context.getApplicationContext());
    }
    return instance;
  }

  /** Names the job service that runs the uploads. */
  public synchronized void schedule(Context context, Class<? extends JobService> jobServiceClass) {
    this.jobServiceClass = jobServiceClass;
  }

  /** Schedules the store's upload to start between fromMs and toMs (wall-clock), on any network. */
  public synchronized void schedule(int jobId, String action, UploadFileReader reader, long fromMs, long toMs) {
    long now = System.currentTimeMillis();
    // Wall-clock times become delays from now, clamped to zero; for example, a fromMs 5,000 ms in
    // the past gives a minimum latency of 0.
    scheduleJob(jobId, action, reader, null, Math.max(0, fromMs - now), Math.max(0, toMs - now), true);
    nextUploadTimes.put(jobId, fromMs);
  }

  synchronized void scheduleJob(
      int jobId,
      String action,
      UploadFileReader reader,
      String userId,
      long minLatencyMs,
      long deadlineMs,
      boolean requireNetwork) {
    PersistableBundle extras = new PersistableBundle();
    extras.putInt(EXTRA_JOB_ID, jobId);
    extras.putString(EXTRA_ACTION, action);
    // The job service rebuilds the reader from this path and the retry count, so nothing else of
    // the reader carries over.
    extras.putString(EXTRA_BATCH_DIR, reader.getDirectory().getPath());
    extras.putString(EXTRA_USER_ID, userId);
    extras.putInt(EXTRA_RETRY_COUNT, reader.getRetryCount());
    // Scheduling an id that is already pending replaces that job. The deadline is kept no earlier
    // than the minimum latency, so a latency of 5000 ms with a deadline of 2000 ms gives a
    // deadline of 5000 ms.
    JobInfo.Builder job =
        new JobInfo.Builder(jobId, new ComponentName(context, jobServiceClass))
            .setExtras(extras)
            .setMinimumLatency(minLatencyMs)
            .setOverrideDeadline(Math.max(minLatencyMs, deadlineMs));
    if (requireNetwork) {
      job.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    }
    jobScheduler().schedule(job.build());
  }

  public synchronized void cancel(int jobId) {
    jobScheduler().cancel(jobId);
    nextUploadTimes.remove(jobId);
  }

  /** When the store's next scheduled upload starts; Long.MAX_VALUE when none is scheduled. */
  public synchronized long getNextUploadTime(int jobId) {
    Long time = nextUploadTimes.get(jobId);
    return time != null ? time : Long.MAX_VALUE;
  }

  synchronized void onJobRan(int jobId) {
    // Called when the job runs, so a finished job no longer reports a next upload time.
    nextUploadTimes.remove(jobId);
  }

  private JobScheduler jobScheduler() {
    return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
  }
}
