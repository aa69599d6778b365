/*
 * Runs one connectivity-bound pass of the periodic work for a JobScheduler job, then hands the job
 * back and sets up the next connectivity run. The scheduler holds the work runner, the error
 * reporter, the running-job set and the cancel and schedule calls; the service marks the job
 * finished.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.app.job.JobParameters;
import android.os.CancellationSignal;

import com.facebook.debug.logging.DebugLog;
import com.facebook.oxygen.common.jobschedulerid.JobSchedulerId;

class ConnectivityBoundRunnable implements Runnable {
  final PeriodicWorkJobScheduler scheduler;
  final CancellationSignal cancellationSignal;
  final JobSchedulerId jobId;
  final PeriodicWorkJobService service;
  final JobParameters jobParams;

  ConnectivityBoundRunnable(PeriodicWorkJobScheduler scheduler, CancellationSignal cancellationSignal, JobSchedulerId jobId, PeriodicWorkJobService service, JobParameters jobParams) {
    this.scheduler = scheduler;
    this.cancellationSignal = cancellationSignal;
    this.jobId = jobId;
    this.service = service;
    this.jobParams = jobParams;
  }

  @Override
  public void run() {
    try {
      // Runs the connectivity bound work
      DebugLog.debug(TAG, "connectivityBoundStartEventReceived() calling execute");
      // The job's cancellation signal goes to the runner so that it can see a stop request while
      // it works.
      scheduler.workRunner.get().runConnectivityBound(cancellationSignal);
    } catch (Exception e) {
      DebugLog.error(TAG, "connectivityBoundStartEventReceived() execute crashed");
      scheduler.errorReporter.get().report(TAG + "_QUEUES_MANAGER_ERROR", e);
    } finally {
      // Indicates we are done to JobScheduler
      DebugLog.debug(TAG, "connectivityBoundStartEventReceived() calling jobFinished and rescheduling");
      // This cleanup runs after both a normal return and a caught Exception; an Error is not
      // caught, but this block still runs before it propagates.
      scheduler.runningJobs.remove(jobId);
      service.finishJob(jobParams, false);

      // Cancels this job and schedules the next connectivity bound run.
      scheduler.cancelJob(jobId);
      scheduler.scheduleConnectivityBoundJob();

      // Cancel crash guard
      scheduler.cancelJob(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID);
    }
  }

  private static final String TAG = "PeriodicWorkJobScheduler";
}
