/*
 * Runs the periodic work queues from one-shot JobScheduler jobs: each queue type owns a fixed set
 * of job ids, all aimed at PeriodicWorkJobService, which calls startJob when one fires. startJob
 * checks that no other job of the same queue is marked running, records its signal in runningJobs,
 * arms the type's crash guard and hands the queue to a background runnable; stopJob cancels that
 * signal. Because the jobs are one-shot and not persisted, a finished run or a reboot leaves none
 * behind until rescheduleGuard or a crash guard schedules the set again.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.CancellationSignal;

import com.base.app.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.jobschedulerid.JobSchedulerId;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The JobScheduler-driven {@link PeriodicWorkScheduler}. Each queue has one-shot jobs with
 * stricter and looser constraints (the looser ones due later); whichever starts first runs the
 * queue, and afterwards all of them are scheduled again. While a queue runs, a crash guard job is
 * pending: it only fires if the process died before the run finished, and then schedules the
 * queue's jobs again.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkJobScheduler implements PeriodicWorkScheduler {

  /**
   * Base minimum latency; the looser jobs wait two or three times this, for example 86,400,000,
   * 172,800,000 and 259,200,000 ms for the three connectivity jobs.
   */
  static final long INTERVAL_MS = TimeUnit.DAYS.toMillis(1);
  /**
   * The crash guard becomes due an hour after a run starts; scheduling it under the same id at
   * each start replaces the earlier one, so only the latest start counts.
   */
  static final long CRASH_GUARD_DELAY_MS = TimeUnit.HOURS.toMillis(1);

  /**
   * The ids that run the battery queue; membership here decides, in startJob, which queue a job id
   * runs and which ids count as its siblings.
   */
  private static final JobSchedulerId[] BATTERY_JOBS = {
    JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_IDLE_CABLE_JOB_ID,
    JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID,
  };
  private static final JobSchedulerId[] CONNECTIVITY_JOBS = {
    JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_IDLE_CABLE_WIFI_JOB_ID,
    JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID,
    JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_MOBILE_JOB_ID,
  };

  private static final String TAG = "PeriodicWorkJobScheduler";

  final InjectProvider<PeriodicWorkQueuesManager> workRunner =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_QUEUES_MANAGER);
  final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  /** Jobs whose queue is running now, with the signal that stops it. */
  final Map<JobSchedulerId, CancellationSignal> runningJobs = new ConcurrentHashMap<>();

  private final InjectProvider<JobScheduler> jobScheduler =
      Ultralight.getProvider(BindingIds.JOB_SCHEDULER);
  private final InjectProvider<PeriodicWorkJobs> jobs =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_JOBS);
  private final InjectProvider<Executor> executor =
      InjectorRegistry.getProvider(BindingIds.BACKGROUND_EXECUTOR);
  /**
   * The application context, captured once at construction, names the service component of every
   * job.
   */
  private final Context context = AppContextProvider.getContext();

  public static final PeriodicWorkJobScheduler create(
      int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkJobScheduler();
  }

  /** Per type: jobs to run and none pending, schedule them; nothing to run, cancel them. */
  @Override
  public void rescheduleGuard() {
    if (jobs.get().hasBatteryJobs()) {
      // One pending job is enough to leave the set alone, so a set whose stricter job already ran
      // while a looser one still waits is not rebuilt.
      if (!anyPending(BATTERY_JOBS)) {
        scheduleBatteryBoundJob();
      }
    } else {
      // Ids with nothing pending are cancelled too; no check is made first.
      cancelAll(BATTERY_JOBS);
    }
    if (jobs.get().hasConnectivityJobs()) {
      if (!anyPending(CONNECTIVITY_JOBS)) {
        scheduleConnectivityBoundJob();
      }
    } else {
      cancelAll(CONNECTIVITY_JOBS);
    }
  }

  /** Drops the crash guard of the given type. */
  @Override
  public void cancelGuard(PeriodicWorkType type) {
    // Only the crash guard is dropped; the type's regular jobs stay pending.
    cancelJob(crashGuardOf(type));
  }

  @Override
  public List<ScheduledJob> getScheduledJobs(PeriodicWorkType type) {
    List<ScheduledJob> result = new ArrayList<>();
    for (JobSchedulerId id : type == PeriodicWorkType.BATTERY ? BATTERY_JOBS : CONNECTIVITY_JOBS) {
      JobInfo pending = jobScheduler.get().getPendingJob(id.jobId());
      // A job that is not pending is listed with latency 0, so the list always has one entry per
      // id of the type.
      result.add(
          new ScheduledJob(id.shortName(), pending != null, pending != null ? pending.getMinLatencyMillis() : 0));
    }
    return result;
  }

  public boolean hasScheduledJobs() {
    return anyPending(BATTERY_JOBS) || anyPending(CONNECTIVITY_JOBS);
  }

  void scheduleBatteryBoundJob() {
    DebugLog.debug(TAG, "scheduleBatteryBoundJob()");
    // Both jobs are scheduled even if one is still pending; scheduling an id again replaces its
    // job and restarts its wait.
    schedule(builder(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_IDLE_CABLE_JOB_ID, INTERVAL_MS)
        .setRequiresCharging(true)
        .setRequiresDeviceIdle(true));
    schedule(builder(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID, 2 * INTERVAL_MS)
        .setRequiresCharging(true));
  }

  void scheduleConnectivityBoundJob() {
    DebugLog.debug(TAG, "scheduleConnectivityBoundJob()");
    schedule(builder(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_IDLE_CABLE_WIFI_JOB_ID, INTERVAL_MS)
        .setRequiresCharging(true)
        .setRequiresDeviceIdle(true)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED));
    schedule(builder(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID, 2 * INTERVAL_MS)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED));
    // Needs any network but neither charging nor idle, and waits the longest, so it is the loosest
    // of the connectivity jobs.
    schedule(builder(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_MOBILE_JOB_ID, 3 * INTERVAL_MS)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY));
  }

  void cancelJob(JobSchedulerId id) {
    jobScheduler.get().cancel(id.jobId());
  }

  /**
   * Called by {@link PeriodicWorkJobService} once the init gate is open. Returns true when a queue
   * was started (its runnable finishes the job), false when the job is already done.
   */
  boolean startJob(PeriodicWorkJobService service, JobParameters params) {
    // An id that matches no JobSchedulerId is reported and the job is treated as done.
    Optional<JobSchedulerId> found = JobSchedulerId.fromInt(params.getJobId());
    if (!found.isPresent()) {
      errorReporter.get().report(TAG + "_UNKNOWN_JOB", "Unknown job id = " + params.getJobId());
      return false;
    }
    JobSchedulerId id = found.get();
    if (id == JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CRASH_GUARD_JOB_ID) {
      // The last battery run never finished; its jobs are gone, so they are scheduled again.
      scheduleBatteryBoundJob();
      // The crash guard job does nothing more once the queue's jobs are back in place.
      return false;
    }
    if (id == JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID) {
      scheduleConnectivityBoundJob();
      return false;
    }
    boolean battery = contains(BATTERY_JOBS, id);
    // A known id that is neither a crash guard nor in a queue set is reported the same way.
    if (!battery && !contains(CONNECTIVITY_JOBS, id)) {
      errorReporter.get().report(TAG + "_UNKNOWN_JOB", "Not a periodic work job = " + id);
      return false;
    }
    // Another job of a queue that is still running has nothing to do.
    CancellationSignal signal = new CancellationSignal();
    // The check over all sibling ids and the put happen under one lock, so two jobs of the same
    // queue starting together on different threads cannot both start it; the concurrent map alone
    // would not make check and put one step.
    synchronized (runningJobs) {
      for (JobSchedulerId other : battery ? BATTERY_JOBS : CONNECTIVITY_JOBS) {
        if (runningJobs.containsKey(other)) {
          return false;
        }
      }
      runningJobs.put(id, signal);
    }
    JobSchedulerId crashGuard = crashGuardOf(battery ? PeriodicWorkType.BATTERY : PeriodicWorkType.CONNECTIVITY);
    // The guard is armed before the queue is handed off, so a process death at any point of the
    // run leaves it pending.
    schedule(builder(crashGuard, CRASH_GUARD_DELAY_MS));
    executor.get().execute(
        battery
            ? new BatteryBoundRunnable(this, signal, id, service, params)
            : new ConnectivityBoundRunnable(this, signal, id, service, params));
    return true;
  }

  /** The system stops a running job: its queue stops before the next task. */
  void stopJob(JobParameters params) {
    Optional<JobSchedulerId> found = JobSchedulerId.fromInt(params.getJobId());
    if (found.isPresent()) {
      CancellationSignal signal = runningJobs.get(found.get());
      // Null when this id has no entry, for example a sibling whose start found the queue already
      // running, and then nothing is cancelled.
      if (signal != null) {
        signal.cancel();
      }
    }
  }

  private JobInfo.Builder builder(JobSchedulerId id, long minLatencyMs) {
    // Jobs are built not persisted, so a reboot drops them; the minimum latency is their only
    // timing.
    return new JobInfo.Builder(id.jobId(), new ComponentName(context, PeriodicWorkJobService.class))
        .setMinimumLatency(minLatencyMs)
        .setPersisted(false);
  }

  private void schedule(JobInfo.Builder builder) {
    jobScheduler.get().schedule(builder.build());
  }

  private boolean anyPending(JobSchedulerId[] ids) {
    for (JobSchedulerId id : ids) {
      if (jobScheduler.get().getPendingJob(id.jobId()) != null) {
        return true;
      }
    }
    return false;
  }

  private void cancelAll(JobSchedulerId[] ids) {
    for (JobSchedulerId id : ids) {
      cancelJob(id);
    }
  }

  private static boolean contains(JobSchedulerId[] ids, JobSchedulerId id) {
    for (JobSchedulerId candidate : ids) {
      if (candidate == id) {
        return true;
      }
    }
    return false;
  }

  private static JobSchedulerId crashGuardOf(PeriodicWorkType type) {
    // Every type other than BATTERY maps to the connectivity guard.
    return type == PeriodicWorkType.BATTERY
        ? JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CRASH_GUARD_JOB_ID
        : JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID;
  }
}
