package com.facebook.preloads.platform.common.periodicwork;

import java.util.List;

/** Receives the reports of the periodic work queues and of their guard alarms. */
public interface PeriodicWorkGuardScheduler {

  /** A queue of the given type ran; the lists hold the names of its tasks by outcome. */
  void reportExecution(
      PeriodicWorkType type,
      long startTime,
      int uncompletedExecutions,
      List<String> finished,
      List<String> unfinished,
      List<String> crashed);

  /** The guard alarm of the given type fired, so that type's queue did not run in time. */
  void reportGuard(
      PeriodicWorkType type,
      long lastExecBattery,
      long lastExecConnectivity,
      long latestScheduledGuardBatteryBound,
      long latestScheduledGuardConnectivityBound,
      List<PeriodicWorkScheduler.ScheduledJob> batteryJobs,
      List<PeriodicWorkScheduler.ScheduledJob> connectivityJobs);

  /** The guards are about to be rescheduled after the package was replaced. */
  void reportGuardReschedule(
      long lastExecutionBattery,
      long lastExecutionConnectivity,
      long scheduledGuardBattery,
      long scheduledGuardConnectivity,
      List<PeriodicWorkScheduler.ScheduledJob> scheduledJobsBattery,
      List<PeriodicWorkScheduler.ScheduledJob> scheduledJobsConnectivity);
}
