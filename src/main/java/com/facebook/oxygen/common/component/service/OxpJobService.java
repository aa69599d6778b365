/*
 * Counts lifecycle and job callbacks with the process auditor, moves a LifecycleRegistry from
 * INITIALIZED to CREATED to DESTROYED, and sends job timing to OxpJobPerfAudit. onStartJob stores
 * a start time for the job id before calling runJob. Each job is then logged with a STARTED,
 * STOPPED or FINISHED outcome, whichever comes first. Only the first counts because recordJobEnd
 * removes the start time and ignores ids it no longer holds.
 */
package com.facebook.oxygen.common.component.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;

/**
 * Base JobService that audits wake-ups, tracks a lifecycle and reports the timing of each job.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class OxpJobService extends JobService implements LifecycleOwner {
  private LifecycleRegistry lifecycleRegistry;

  private InjectProvider<ErrorReporter3> errorReporter;

  private InjectProvider<ProcessAuditor> processAuditor;

  private InjectProvider<OxpJobPerfAudit> jobPerfAudit;

  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(context);
    // The registry is built here rather than in onCreate, so getLifecycle has a registry as soon
    // as the base context is attached.
    lifecycleRegistry = new LifecycleRegistry(this);
    lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
  }

  @SuppressLint({"CatchGeneralException", "ReflectionMethodUse"})
  private void auditCall(String method) {
    try {
      processAuditor.get().incrementCounter(getClass(), method, ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception e) {
      try {
        errorReporter.get().report("OxpJobService_PROCESS_AUDITOR_CRASHED", getClass().getName(), e);
      } catch (Exception ignored) {
        // Intentionally ignored.
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The providers must be assigned before auditCall or any job callback dereferences them.
    injectDependencies();
    auditCall("onCreate");
    lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
  }

  void injectDependencies() {
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    processAuditor = InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);
    jobPerfAudit = Ultralight.getProvider(BindingIds.OXP_JOB_PERF_AUDIT);
  }

  @Override
  public void onDestroy() {
    auditCall("onDestroy");
    lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    super.onDestroy();
  }

  @Override
  public final boolean onStartJob(JobParameters params) {
    auditCall("onStartJob");
    jobPerfAudit.get().recordJobStart(params.getJobId());
    boolean stillRunning = runJob(params);
    // If runJob returns false, no work is left, so the outcome is recorded at once. If it returns
    // true, recording waits for finishJob or onStopJob.
    if (!stillRunning) {
      recordJobOutcome(params, OxpJobPerfAudit.JobOutcome.STARTED);
    }
    return stillRunning;
  }

  public abstract boolean runJob(JobParameters params);

  @Override
  public final boolean onStopJob(JobParameters params) {
    recordJobOutcome(params, OxpJobPerfAudit.JobOutcome.STOPPED);
    auditCall("onStopJob");
    return shouldReschedule(params);
  }

  private void recordJobOutcome(JobParameters params, OxpJobPerfAudit.JobOutcome outcome) {
    // getStopReason exists only from API 31, so older releases log -1.
    int stopReason = Build.VERSION.SDK_INT >= 31 ? params.getStopReason() : -1;
    jobPerfAudit.get().recordJobEnd(getJobName(), params.getJobId(), outcome, stopReason);
  }

  public void finishJob(JobParameters params, boolean wantsReschedule) {
    // Recorded before jobFinished hands the job back. Example: if onStopJob already logged STOPPED
    // for job 7, the start time for id 7 is gone and this FINISHED record is dropped.
    recordJobOutcome(params, OxpJobPerfAudit.JobOutcome.FINISHED);
    jobFinished(params, wantsReschedule);
  }

  public abstract boolean shouldReschedule(JobParameters params);

  @Override
  public Lifecycle getLifecycle() {
    return lifecycleRegistry;
  }

  protected abstract String getJobName();
}
