/*
 * Handles an upload started by a service intent that names the batch directory, job id, retry
 * count, user and action. A worker thread uploads the batches through LegacyUploader, then
 * broadcasts the outcome through JobCompletionRegistry. Finally it stops this start of the
 * service.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Runs an upload handed to it by intent (the alarm-driven path, for when no job scheduler takes
 * the job): uploads the store's batch files on a worker thread, reports, then stops.
 */
public class AlarmBasedUploadService extends Service {
  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    // Without an intent or a batch directory there is nothing to upload, so this start ends at
    // once and is not restarted.
    if (intent == null || intent.getStringExtra(UploadScheduler.EXTRA_BATCH_DIR) == null) {
      stopSelf(startId);
      return START_NOT_STICKY;
    }
    new Thread(
            () -> {
              int jobId = intent.getIntExtra(UploadScheduler.EXTRA_JOB_ID, -1);
              UploadFileReader reader =
                  new UploadFileReader(
                      new File(intent.getStringExtra(UploadScheduler.EXTRA_BATCH_DIR)),
                      new UploadFileFactory(),
                      intent.getIntExtra(UploadScheduler.EXTRA_RETRY_COUNT, 1));
              LegacyUploader.UploadRun run =
                  LegacyUploader.getInstance(this)
                      .uploadBatches(reader, intent.getStringExtra(UploadScheduler.EXTRA_USER_ID));
              JobCompletionRegistry.send(
                  this, jobId, run.retrying, intent.getStringExtra(UploadScheduler.EXTRA_ACTION), run.uploaded);
              stopSelf(startId);
            },
            "Analytics2-AlarmUpload")
        .start();
    // Asks the system to restart the service with the same intent if the process dies before
    // stopSelf, so an unfinished upload runs again.
    return START_REDELIVER_INTENT;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
