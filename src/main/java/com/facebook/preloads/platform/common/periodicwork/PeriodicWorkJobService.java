/*
 * Bridges JobScheduler callbacks to PeriodicWorkJobScheduler: a start is passed to a background
 * executor, a stop cancels the running queue's signal, and finishJob lets the runnable report
 * completion to the system. The providers are filled in onCreate, which the system calls before
 * any job callback.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.init.InitGate;

import java.util.concurrent.Executor;

/**
 * Runs the jobs {@link PeriodicWorkJobScheduler} schedules. A start is handed to a background
 * thread, which waits for the app's init gate before the scheduler starts the job's queue.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkJobService extends JobService {

  private static final String TAG = "PeriodicWorkJobService";

  /**
   * Package-private, unlike the other providers, so other code of this package can reach the gate.
   */
  InjectProvider<InitGate> initGate;
  private InjectProvider<PeriodicWorkJobScheduler> scheduler;
  private InjectProvider<Executor> executor;

  @Override
  public void onCreate() {
    super.onCreate();
    initGate = InjectorRegistry.getProvider(BindingIds.INIT_GATE);
    scheduler = InjectorRegistry.getProvider(BindingIds.PERIODIC_WORK_JOB_SCHEDULER);
    executor = InjectorRegistry.getProvider(BindingIds.BACKGROUND_EXECUTOR);
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    DebugLog.debug(TAG, "onStartJob() jobId=%d", params.getJobId());
    executor.get().execute(new PeriodicWorkJobRunnable(this, params));
    // The runnable finishes the job, at once or when its queue is done.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    DebugLog.debug(TAG, "onStopJob() jobId=%d", params.getJobId());
    scheduler.get().stopJob(params);
    // The queue's runnable schedules the next run itself.
    return false;
  }

  /** Starts the job's work; false when there is nothing left running for it. */
  boolean runJob(JobParameters params) {
    return scheduler.get().startJob(this, params);
  }

  void finishJob(JobParameters params, boolean wantsReschedule) {
    // Passing true asks JobScheduler to run the job again under its retry backoff.
    jobFinished(params, wantsReschedule);
  }
}
