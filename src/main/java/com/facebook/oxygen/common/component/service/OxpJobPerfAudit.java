package com.facebook.oxygen.common.component.service;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.preloads.platform.common.logging.Logger2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Records the time taken by each {@link OxpJobService } job and reports it to an {@link
 * EventLogger } per call.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class OxpJobPerfAudit {
  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  /**
   * Keyed by job id. A second start for the same id before its end replaces the earlier start
   * time.
   */
  final HashMap<Integer, Long> jobStartTimes = new HashMap<>();
  private final InjectProvider<EventLogger> eventLogger =
      InjectorRegistry.getProvider(BindingIds.JOB_EVENT_LOGGER);
  private final InjectProvider<Logger2> timingLogger =
      InjectorRegistry.getProvider(BindingIds.LOGGER);

  public static final OxpJobPerfAudit create(int unused, InjectionContext c, Object o) {
    return new OxpJobPerfAudit();
  }

  synchronized void recordJobStart(int jobId) {
    long now = nowMillis();
    // Bounds the map when ends go missing. At 10000 entries all pending starts are dropped, so
    // those jobs' ends log nothing.
    if (jobStartTimes.size() >= 10000) {
      // Avoid Memory Leaks
      errorReporter.get().reportMessage("OxpJobPerfAudit_TOO_MANY_JOB_IDS", "Too many job ids logged");
      jobStartTimes.clear();
    }
    jobStartTimes.put(jobId, now);
  }

  void recordJobEnd(String jobName, int jobId, JobOutcome outcome, int stopReason) {
    // Catch-all; each failure falls back to a simpler report.
    try {
      // Removing the entry means only the first end after a start is logged. An end with no
      // recorded start is ignored.
      Long time;
      synchronized (this) {
        time = jobStartTimes.remove(jobId);
      }
      if (time == null) {
        return;
      }
      long durationMs = nowMillis() - time;
      eventLogger.get().logEvent(jobName, jobId, durationMs, outcome.name(), stopReason, null);
    } catch (Throwable caught) {
      try {
        errorReporter.get().report("OxpJobPerfAudit_LOG_JOB_TIMING_FAILED", jobName, caught);
      } catch (Throwable ignored) {
        try {
          timingLogger.get().log("logJobTiming");
        } catch (Throwable ignored2) {
          // Intentionally ignored.
        }
      }
    }
  }

  private static long nowMillis() {
    // nanoTime is monotonic, so durations ignore wall-clock changes; the value only means anything
    // as a difference.
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
  }

  enum JobOutcome {
    FINISHED, // Finished normally, via OxpJobService.finishJob()
    STARTED, // Completed within onStartJob, no work left running.
    STOPPED, // Stopped by the OS while running, via onStopJob
    FAILED,
  }
}
