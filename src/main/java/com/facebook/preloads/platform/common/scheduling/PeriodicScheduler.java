/*
 * Runs PeriodicTask instances repeatedly on the main thread through a Handler. Each run posts
 * itself again after the task's delay, so the interval counts from the end of one run to the start
 * of the next. cancel() drops every pending post and blocks further runs. resume() only allows
 * runs again and does not re-post tasks that cancel removed, so schedule must be called again.
 */
package com.facebook.preloads.platform.common.scheduling;

import android.os.Handler;
import android.os.Looper;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicScheduler {
  private static final String TAG = "OxpPeriodicScheduler";
  private final InjectProvider<ErrorReporter> errorReporter;
  private final Handler handler;
  private final Object lock;
  private Boolean running;

  public static final PeriodicScheduler create(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return new PeriodicScheduler();
  }

  public PeriodicScheduler() {
    this.running = true;
    this.lock = new Object();
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void schedule(PeriodicTask periodicTask) {
    // Example: with a delay of 0 the task is logged and reported, and it is never posted or run.
    if (periodicTask.getDelayMillis() <= 0) {
      DebugLog.log(
          TAG,
          "Not scheduling periodically due to low delay %d",
          Long.valueOf(periodicTask.getDelayMillis()));
      ((ErrorReporter) this.errorReporter.get())
          .report(
              TAG, "Not scheduling due to low delay " + periodicTask.getDelayMillis());
    } else {
      // Runs the task on the main thread and reschedules it until cancelled.
      this.handler.postDelayed(
          () -> {
            // The run and the re-post both happen under the lock, so cancel() cannot slip in
            // between checking running and posting the next run.
            synchronized (this.lock) {
              if (this.running.booleanValue()) {
                periodicTask.run();
                schedule(periodicTask);
              }
            }
          },
          periodicTask.getDelayMillis());
    }
  }

  public void cancel() {
    synchronized (this.lock) {
      this.handler.removeCallbacksAndMessages(null);
      this.running = false;
    }
  }

  public void resume() {
    synchronized (this.lock) {
      this.running = true;
    }
  }
}
