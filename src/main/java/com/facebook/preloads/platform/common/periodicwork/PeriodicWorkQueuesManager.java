package com.facebook.preloads.platform.common.periodicwork;

import android.content.SharedPreferences;
import android.os.CancellationSignal;

import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.di.BindingIds;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Provides queue management functions to periodic work schedulers. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkQueuesManager {

  private static final String TAG = "PeriodicWorkQueuesManager";

  private final InjectProvider<ErrorReporter3> errorReporter;

  private final InjectProvider<RealtimeSinceBootClock> clock;
  private final InjectProvider<PeriodicWorkGuardScheduler> analytics;
  private final InjectProvider<PeriodicWorkGuard> guard;
  private final InjectProvider<PeriodicWorkJobs> jobs;
  private final InjectProvider<SharedPreferences> preferences;

  public static final PeriodicWorkQueuesManager create(
      int unused, InjectionContext context, Object constructorParams) {
    return new PeriodicWorkQueuesManager();

  }

  public PeriodicWorkQueuesManager() {
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.clock = InjectorRegistry.getProvider(BindingIds.REALTIME_CLOCK);
    this.analytics = Ultralight.getProvider(BindingIds.PERIODIC_WORK_ANALYTICS);
    this.guard = InjectorRegistry.getProvider(BindingIds.PERIODIC_WORK_GUARD);
    this.jobs = Ultralight.getProvider(BindingIds.PERIODIC_WORK_JOBS);
    this.preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  }

  /** Predicate that returns true if there are battery-bound work scheduled. */
  public boolean shouldRunBatteryJobs() {
    return this.jobs.get().hasBatteryJobs();
  }

  /** Predicate that returns true if there are connection-bound work scheduled. */
  public boolean shouldRunConnectivityJobs() {
    return this.jobs.get().hasConnectivityJobs();
  }

  /**
   * Executes all battery-bound jobs. If the operation is canceled by another
   * thread, execution will not resume.
   *
   * @param cancelSignal - Signals that the current operation should be canceled
   */
  public void runBatteryBound(CancellationSignal cancelSignal) {
    DebugLog.debug(
        TAG,
        "executeBatteryBound(): executing %d jobs.",
        this.jobs.get().getBatteryJobs().size());

    // The counter is bumped and stored before any job runs. A run that stops midway leaves it
    // nonzero for the next run to find.
    incrementBatteryExecutions();
    this.guard.get().onBatteryBoundExecuted();

    // Duration is measured from here until the analytics call reads the clock, so it includes
    // building the name lists.
    final long startTime = this.clock.get().now();
    int jobCount = 1;

    Set<PeriodicWork> finished = new HashSet<>();
    Set<PeriodicWork> unfinished = new HashSet<>();
    Set<PeriodicWork> crashed = new HashSet<>();

    // The job set is fetched again here. If the gate changed since the debug line above, the
    // logged count can differ from what actually runs.
    for (PeriodicWork job : this.jobs.get().getBatteryJobs()) {
      String jobName = job.getName();

      // Once cancelled, the remaining jobs are still iterated but never run, so each is recorded
      // as unfinished. A job already running is not interrupted.
      if (cancelSignal.isCanceled()) {
        unfinished.add(job);
        continue;
      }
      try {
        DebugLog.verbose(TAG, "executeBatteryBound(): #%d/start    %s", jobCount, jobName);
        job.run();
        DebugLog.verbose(TAG, "executeBatteryBound(): #%d/complete %s", jobCount, jobName);
        finished.add(job);
      } catch (Throwable ex) {
        DebugLog.verbose(TAG, "executeBatteryBound(): #%d/crashed  %s", jobCount, jobName);
        crashed.add(job);
        this.errorReporter.get().report("PeriodicWorkQueuesManager_PERIODIC_WORKER_CRASHED", jobName, ex);
      }

      // Only attempted jobs advance the count, because cancelled ones skip ahead with continue.
      jobCount++;
    }

    // The decrement undoes this run's own increment, so what is left counts earlier runs that
    // never got here. For example, if a stopped run left 1, this run stores 2 and then reads back
    // 1.
    final int uncompletedExecutions = decrementBatteryExecutions();
    // The reset runs after the value is captured, so the next report counts only runs interrupted
    // after this point.
    resetBatteryExecutions();

    this.analytics
        .get()
        .reportExecution(
            PeriodicWorkType.BATTERY,
            startTime,
            uncompletedExecutions,
            batteryJobNames(finished),
            batteryJobNames(unfinished),
            batteryJobNames(crashed));
  }

  /**
   * Executes all connection-bound jobs. If the operation is canceled by another
   * thread, execution will not resume.
   *
   * @param cancelSignal - Signals that the current operation should be canceled.
   */
  public void runConnectivityBound(CancellationSignal cancelSignal) {
    DebugLog.debug(
        TAG,
        "executeConnectivityBound(): executing %d jobs.",
        this.jobs.get().getConnectivityJobs().size());

    // Same bookkeeping as the battery path, kept under its own key so the two queues do not share
    // a counter.
    incrementConnectivityExecutions();
    this.guard.get().onConnectivityBoundExecuted();

    final long startTime = this.clock.get().now();
    int jobCount = 1;

    Set<PeriodicWork> finished = new HashSet<>();
    Set<PeriodicWork> unfinished = new HashSet<>();
    Set<PeriodicWork> crashed = new HashSet<>();

    for (PeriodicWork job : this.jobs.get().getConnectivityJobs()) {
      String jobName = job.getName();

      // As in the battery path, cancellation marks each remaining job unfinished rather than
      // ending the loop.
      if (cancelSignal.isCanceled()) {
        unfinished.add(job);
        continue;
      }

      try {
        DebugLog.verbose(TAG, "executeConnectivityBound(): #%d/start    %s", jobCount, jobName);
        job.run();
        DebugLog.verbose(TAG, "executeConnectivityBound(): #%d/complete %s", jobCount, jobName);
        finished.add(job);
      } catch (Throwable ex) {
        DebugLog.verbose(TAG, "executeConnectivityBound(): #%d/crashed  %s", jobCount, jobName);
        crashed.add(job);
        this.errorReporter
            .get()
            .report("PeriodicWorkQueuesManager_PERIODIC_WORKER_CRASHED", job.getName(), ex);
      }

      jobCount++;
    }

    // The value is read before the reset below. Swapping these two steps would always report zero.
    final int uncompletedExecutions = decrementConnectivityExecutions();
    resetConnectivityExecutions();

    this.analytics
        .get()
        .reportExecution(
            PeriodicWorkType.CONNECTIVITY,
            startTime,
            uncompletedExecutions,
            connectivityJobNames(finished),
            connectivityJobNames(unfinished),
            connectivityJobNames(crashed));
  }

  /**
   * Converts a set of battery-bound jobs to a list of job names.
   *
   * @param jobs -- set of jobs to convert.
   */
  private List<String> batteryJobNames(Set<PeriodicWork> jobs) {
    // Names come out in the set's iteration order, not the order the jobs ran in.
    List<String> result = new ArrayList<>();
    for (PeriodicWork job : jobs) {
      result.add(job.getName());
    }
    return result;
  }

  /**
   * Converts a set of connection-bound jobs to a list of job names.
   *
   * @param jobs -- set of jobs to convert.
   */
  private List<String> connectivityJobNames(Set<PeriodicWork> jobs) {
    List<String> result = new ArrayList<>();
    for (PeriodicWork job : jobs) {
      result.add(job.getName());
    }
    return result;
  }

  /**
   * Atomically increments the number of battery-bound job executions.
   *
   * @returns int -- number of battery-bound executions in progress.
   */
  private synchronized int incrementBatteryExecutions() {
    // Synchronized only orders calls on this instance. apply() updates the in-memory preferences
    // at once, so the next read sees this value even before it reaches disk.
    final int current = getBatteryExecutions() + 1;

    // This key must match the one in getBatteryExecutions and the other battery methods exactly,
    // or the count splits across two entries.
    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/battery_uncompleted_exectutions", current)
        .apply();

    return current;
  }

  /**
   * Atomically decrements the number of battery-bound job executions.
   *
   * @returns int -- number of battery-bound executions in progress.
   */
  private synchronized int decrementBatteryExecutions() {
    // Can go below zero if the stored value was already 0, since nothing clamps it.
    int current = getBatteryExecutions() - 1;

    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/battery_uncompleted_exectutions", current)
        .apply();

    return current;
  }

  /** Atomically resets the number of battery executions to zero. */
  private synchronized void resetBatteryExecutions() {
    // Writes 0 regardless of the current value.
    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/battery_uncompleted_exectutions", 0)
        .apply();
  }

  /**
   * Number of battery-bound executions in progress.
   *
   * @return int -- number of battery-bound executions in progress.
   */
  private int getBatteryExecutions() {
    // Reads 0 when the key was never written.
    return this.preferences
        .get()
        .getInt("/oxygen/app_manager/periodicwork/battery_uncompleted_exectutions", 0);
  }

  /**
   * Atomically increments the number of connectivity-bound job executions.
   *
   * @returns int -- number of connectivity-bound executions in progress.
   */
  private synchronized int incrementConnectivityExecutions() {
    final int current = getConnectivityExecutions() + 1;

    // This key must match the one in getConnectivityExecutions and the other connectivity methods
    // exactly.
    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/connectivity_uncompleted_exectutions", current)
        .apply();

    return current;
  }

  /**
   * Atomically decrements the number of connectivity-bound job executions.
   *
   * @returns int -- number of connectivity-bound executions in progress.
   */
  private synchronized int decrementConnectivityExecutions() {
    int current = getConnectivityExecutions() - 1;

    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/connectivity_uncompleted_exectutions", current)
        .apply();

    return current;
  }

  /** Atomically resets the number of connectivity-bound executions to zero. */
  private synchronized void resetConnectivityExecutions() {
    this.preferences
        .get()
        .edit()
        .putInt("/oxygen/app_manager/periodicwork/connectivity_uncompleted_exectutions", 0)
        .apply();
  }

  /**
   * Value of number of connectivity-bound executions in progress.
   *
   * @return int -- value of connectivity-bound executions in progress.
   */
  private int getConnectivityExecutions() {
    // Reads 0 when the key was never written.
    return this.preferences
        .get()
        .getInt("/oxygen/app_manager/periodicwork/connectivity_uncompleted_exectutions", 0);
  }
}
