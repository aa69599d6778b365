/*
 * Broadcast receiver that passes each received intent to JobQueueManager.enqueuePendingWork, which
 * checks the embedded bundle, auth token and worker id before enqueueing. Each onReceive looks up
 * its providers, records a wakeup with the process auditor, and reports any throwable from
 * enqueueing instead of letting it escape the receiver.
 */
package com.facebook.oxygen.common.jobqueue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class JobQueueReceiver extends BroadcastReceiver {
  private InjectProvider<JobQueueManager> jobQueueManager;
  private InjectProvider<ErrorReporter> errorReporter;
  private InjectProvider<ProcessAuditor> processAuditor;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Providers are fetched on every broadcast into fields that recordWakeup reads, so these
    // assignments must come before recordWakeup.
    jobQueueManager = InjectorRegistry.getProvider(BindingIds.JOB_QUEUE_MANAGER);
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    processAuditor = InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);

    recordWakeup("onReceive");
    try {
      jobQueueManager.get().enqueuePendingWork(intent);
    } catch (Throwable t) {
      errorReporter.get().report("JobQueueReceiver", t);
    }
  }

  /**
   * Auditing must never break broadcast handling. Its failure is reported, and if reporting also
   * throws, that second exception is dropped.
   */
  @SuppressLint("CatchGeneralException")
  private void recordWakeup(final String reason) {
    try {
      processAuditor
          .get()
          .record("JobQueueReceiver", reason, ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception e) {
      try {
        errorReporter
            .get()
            .report("JobQueueReceiver_" + "PROCESS_AUDITOR_CRASHED", "JobQueueReceiver", e);
      } catch (Exception e1) {
        // Don't crash because we're reporting auditing crash
      }
    }
  }
}
