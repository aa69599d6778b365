/*
 * Runs a scheduled job on its own thread: it rebuilds the store reader from the job's extras and
 * uploads through LegacyUploader. It then clears the scheduler's next-upload time, broadcasts the
 * outcome and ends the job.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import java.io.File;

/**
 * Runs a scheduled upload job: uploads the store's batch files on a worker thread, tells the
 * upload managers how it went, and asks to be rescheduled when batches are left.
 */
public abstract class UploadJobService extends JobService {
  @Override
  public boolean onStartJob(final JobParameters params) {
    final PersistableBundle extras = params.getExtras();
    new Thread(
            () -> {
              // The job id in the extras wins, and the system's job id is used only when the
              // extras lack one.
              int jobId = extras.getInt(UploadScheduler.EXTRA_JOB_ID, params.getJobId());
              UploadFileReader reader =
                  new UploadFileReader(
                      new File(extras.getString(UploadScheduler.EXTRA_BATCH_DIR)),
                      new UploadFileFactory(),
                      extras.getInt(UploadScheduler.EXTRA_RETRY_COUNT, 1));
              LegacyUploader.UploadRun run =
                  LegacyUploader.getInstance(this)
                      .uploadBatches(reader, extras.getString(UploadScheduler.EXTRA_USER_ID));
              UploadScheduler.getInstance(this).onJobRan(jobId);
              JobCompletionRegistry.send(
                  this, jobId, run.retrying, extras.getString(UploadScheduler.EXTRA_ACTION), run.uploaded);
              // Passing retrying asks the system to run the job again under its backoff.
              jobFinished(params, run.retrying);
            },
            "Analytics2-Upload")
        .start();
    // True tells the system that work continues on the thread, which must end with jobFinished.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // True asks for the job to be rescheduled if the system stops it early.
    return true;
  }
}
