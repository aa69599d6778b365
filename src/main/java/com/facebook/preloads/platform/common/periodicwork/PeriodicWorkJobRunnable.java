package com.facebook.preloads.platform.common.periodicwork;

import android.app.job.JobParameters;

class PeriodicWorkJobRunnable implements Runnable {
  final PeriodicWorkJobService service;
  final JobParameters jobParams;

  PeriodicWorkJobRunnable(PeriodicWorkJobService service, JobParameters jobParams) {
    this.service = service;
    this.jobParams = jobParams;
  }

  @Override
  public void run() {
    // Waits on initGate before runJob, so jobs do not start ahead of initialization.
    service.initGate.get().await();

    // true leaves finishing to the work it started; false finishes here.
    if (!service.runJob(jobParams)) {
      // If there's no work to do or there was a failure then immediately inform the
      // job scheduler that we are done.
      service.finishJob(jobParams, false);
    }
  }
}
