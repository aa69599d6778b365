/*
 * JobIntentService that runs the wrapper intents enqueued by JobQueueManager.enqueueWork.
 * onHandleWork waits on the init gate, then passes each intent to JobQueueManager.executeWork,
 * which unwraps it and dispatches it to the registered JobWorker. onCreate fills the provider
 * fields that every other callback uses, so it must run first. Each entry point records a wakeup
 * with the process auditor, and failures in auditing or execution are reported rather than thrown.
 */
package com.facebook.oxygen.common.jobqueue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.debug.IntentLogger;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.init.InitGate;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class JobQueueService extends JobIntentService {
  private InjectProvider<JobQueueManager> jobQueueManager;
  private InjectProvider<InitGate> serviceWakeLock;
  private InjectProvider<IntentLogger> debugLogger;
  private InjectProvider<ErrorReporter> errorReporter;
  private InjectProvider<ProcessAuditor> processAuditor;

  @Override
  public void onCreate() {
    super.onCreate();

    // These fields are read by onBind, onStartCommand and onHandleWork; calling recordWakeup
    // before these assignments would dereference null providers.
    jobQueueManager = InjectorRegistry.getProvider(BindingIds.JOB_QUEUE_MANAGER);
    serviceWakeLock = InjectorRegistry.getProvider(BindingIds.INIT_GATE);
    debugLogger = InjectorRegistry.getProvider(BindingIds.INTENT_LOGGER);
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    processAuditor = InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);
    recordWakeup("onCreate");
  }

  /**
   * Catches auditing failures and reports them; an exception from the reporter itself is swallowed
   * so the service keeps running.
   */
  @SuppressLint("CatchGeneralException")
  private void recordWakeup(final String reason) {
    try {
      processAuditor
          .get()
          .record("JobQueueService", reason, ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception e) {
      try {
        errorReporter
            .get()
            .report("JobQueueService_" + "PROCESS_AUDITOR_CRASHED", "JobQueueService", e);
      } catch (Exception e1) {
        // Don't crash because we're reporting auditing crash
      }
    }
  }

  @Override
  public IBinder onBind(final Intent intent) {
    DebugLog.info("JobQueueService", "onBind()");
    recordWakeup("onBind");

    return super.onBind(intent);
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    DebugLog.info("JobQueueService", "onStartCommand()");
    recordWakeup("onStartCommand");

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleWork(final Intent intent) {
    debugLogger
        .get()
        .logIntent("JobQueueService", intent, "onHandleWork()");

    // Blocks the background work thread until the init gate's await returns, so no worker is
    // dispatched before that.
    serviceWakeLock.get().await();

    recordWakeup("onHandleWork");
    try {
      // executeWork already catches worker throwables; this catch also covers failures in getting
      // the manager itself.
      jobQueueManager.get().executeWork(intent);
    } catch (Throwable t) {
      errorReporter.get().report("JobQueueService", "Execution failed.", t);
    }
  }

  @Override
  protected boolean onStopCurrentWork(final Intent intent) {
    // Returning true asks JobIntentService to reschedule the current work item when the job is
    // stopped before it finishes.
    return true;
  }
}
