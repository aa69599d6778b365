/*
 * Receives reports from the periodic work runner and guard and turns them into debug log lines and
 * logger events. reportExecution measures a run's duration from the caller's start time, writes a
 * debug summary when level 3 is loggable, and logs two events keyed by the lower-cased work type
 * on every call. The two guard report methods only write debug output and send nothing to the
 * logger.
 */
package com.facebook.preloads.platform.common.periodicwork.analytics;

import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.common.logging.Logger2;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkGuardScheduler;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkScheduler;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkType;
import com.facebook.preloads.platform.common.util.strings.StringFormatter;

import java.util.List;
import java.util.Locale;

/** Analytics triggers for periodic work manager. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkAnalytics implements PeriodicWorkGuardScheduler {
  private final InjectProvider<Logger2> logger;

  private final InjectProvider<RealtimeSinceBootClock> clock;

  public static final PeriodicWorkAnalytics create(
      int unused, InjectionContext context, Object constructorParams) {
    return new PeriodicWorkAnalytics();

  }

  public PeriodicWorkAnalytics() {
    this.clock = InjectorRegistry.getProvider(BindingIds.REALTIME_CLOCK);
    this.logger = InjectorRegistry.getProvider(BindingIds.LOGGER);
  }

  @Override
  public void reportExecution(
      PeriodicWorkType type,
      long startTime,
      int uncompletedExecutions,
      List<String> finished,
      List<String> unfinished,
      List<String> crashed) {
    // The duration is only meaningful if startTime was read from the same realtime clock binding;
    // the queues manager does this before running its jobs.
    long endTime = this.clock.get().now();
    long duration = endTime - startTime;

    // The check avoids building the list strings when this level of debug output is off.
    if (DebugLog.isLoggable(3)) {
      DebugLog.debug(
          "PeriodicWorkAnalytics",
          "reportExecuteAnalyticsEvent() "
              + "type=%s, "
              + "duration=%s, "
              + "durationMs=%d, "
              + "uncompletedExecutions=%d, "
              + "finished=%d, "
              + "finishedList=%s, "
              + "unfinished=%d, "
              + "unfinishedList=%s, "
              + "crashed=%d, "
              + "crashedList=%s",
          type,
          this.formatDuration(duration),
          duration,
          uncompletedExecutions,
          finished.size(),
          finished.toString(),
          unfinished.size(),
          unfinished.toString(),
          crashed.size(),
          crashed.toString());
    }

    // For CONNECTIVITY the path is /periodic_work/connectivity/execution; Locale.US keeps the
    // lower-casing independent of the device locale.
    this.logger
        .get()
        .log("/periodic_work/" + type.toString().toLowerCase(Locale.US) + "/execution");
    // The queues manager passes the counter after this run's decrement and before resetting it. If
    // it was 1 after an earlier run stopped midway, this run raises it to 2, drops it to 1, and 1
    // is reported.
    this.logger
        .get()
        .log(
            "/periodic_work/" + type.toString().toLowerCase(Locale.US) + "/uncompleted_execution",
            uncompletedExecutions);

    if (unfinished.isEmpty()) {
      crashed.isEmpty();
    }
  }

  @Override
  public void reportGuard(
      PeriodicWorkType type,
      long lastExecBattery,
      long lastExecConnectivity,
      long latestScheduledGuardBatteryBound,
      long latestScheduledGuardConnectivityBound,
      List<PeriodicWorkScheduler.ScheduledJob> batteryJobs,
      List<PeriodicWorkScheduler.ScheduledJob> connectivityJobs) {
    if (DebugLog.isLoggable(3)) {
      DebugLog.debug(
          "PeriodicWorkAnalytics",
          "reportGuardAnalyticsEvent() "
              + "type=%s, "
              + "batteryJobs=%s, "
              + "connectivityJobs=%s, "
              + "lastExecBattery=%d, "
              + "lastExecConnectivity=%d "
              + "latestScheduledGuardBatteryBound=%d, "
              + "latestScheduledGuardConnectivityBound=%d",
          type,
          batteryJobs.toString(),
          connectivityJobs.toString(),
          lastExecBattery,
          lastExecConnectivity,
          latestScheduledGuardBatteryBound,
          latestScheduledGuardConnectivityBound);
    }
  }

  @Override
  public void reportGuardReschedule(
      long lastExecutionBattery,
      long lastExecutionConnectivity,
      long scheduledGuardBattery,
      long scheduledGuardConnectivity,
      List<PeriodicWorkScheduler.ScheduledJob> scheduledJobsBattery,
      List<PeriodicWorkScheduler.ScheduledJob> scheduledJobsConnectivity) {
    // As in reportGuard, nothing reaches the logger, so these values are visible only in debug
    // output.
    if (DebugLog.isLoggable(3)) {
      DebugLog.debug(
          "PeriodicWorkAnalytics",
          "reportGuardRescheduleAnalyticsEvent() batteryJobs=%s, connectivityJobs=%s, lastExecBattery=%d, "
              + "lastExecConnectivity=%d latestScheduledGuardBatteryBound=%d, "
              + "latestScheduledGuardConnectivityBound=%d",
          scheduledJobsBattery.toString(),
          scheduledJobsConnectivity.toString(),
          lastExecutionBattery,
          lastExecutionConnectivity,
          scheduledGuardBattery,
          scheduledGuardConnectivity);
    }
  }

  /**
   * Each unit converts the whole duration rather than a remainder: 125000 ms gives 125secs 2mins
   * 0hrs.
   */
  private String formatDuration(long ms) {
    return StringFormatter.format("%dsecs %dmins %dhrs", ms / 1000, ms / (60 * 1000), ms / (60 * 60 * 1000));
  }
}
