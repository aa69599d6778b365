/*
 * Keeps one daily repeating alarm per queue type in step with whether that type has jobs, and runs
 * the type's queue when its alarm comes back. The alarm's action string is the only key:
 * scheduling, cancelling and the isScheduled check all pair it with the same receiver class, so
 * these must agree for an alarm to be found again. Dependencies are fetched through providers at
 * the point of use.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.app.AlarmManager;
import android.os.CancellationSignal;

import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;

import java.util.ArrayList;
import java.util.List;

/**
 * The AlarmManager-driven {@link PeriodicWorkScheduler}: one inexact repeating alarm per work type
 * toward {@link PeriodicWorkAlarmReceiver}; {@link PeriodicWorkAlarmWorker} hands each firing back
 * here, and the type's queue runs through {@link PeriodicWorkQueuesManager}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkDispatcher implements PeriodicWorkScheduler {

  /**
   * The two actions name the two alarms; actionOf maps BATTERY to the first and every other type
   * to the second.
   */
  static final String ALARM_BATTERY_CALLBACK =
      "com.facebook.oxygen.appmanager.periodicwork.ALARM_BATTERY_CALLBACK";
  static final String ALARM_CONNECTIVITY_CALLBACK =
      "com.facebook.oxygen.appmanager.periodicwork.ALARM_CONNECTIVITY_CALLBACK";

  // Both queues are due once a day; the guards only fire after several missed days.
  static final long INTERVAL_MS = AlarmManager.INTERVAL_DAY;

  private static final String TAG = "PeriodicWorkDispatcher";

  private final InjectProvider<AlarmScheduler> alarmScheduler =
      Ultralight.getProvider(BindingIds.ALARM_SCHEDULER);
  private final InjectProvider<PeriodicWorkJobs> jobs =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_JOBS);
  private final InjectProvider<PeriodicWorkQueuesManager> workRunner =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_QUEUES_MANAGER);
  private final InjectProvider<RealtimeSinceBootClock> clock =
      InjectorRegistry.getProvider(BindingIds.REALTIME_SINCE_BOOT_CLOCK);

  public static final PeriodicWorkDispatcher create(
      int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkDispatcher();
  }

  /** Per type: jobs and no alarm, schedule one; no jobs and an alarm, cancel it. */
  @Override
  public void rescheduleGuard() {
    // Both answers are read before either alarm is touched, and ensureAlarm leaves an alarm that
    // is already set alone, so calling this again does not push the next firing back.
    boolean hasBatteryJobs = jobs.get().hasBatteryJobs();
    boolean hasConnectivityJobs = jobs.get().hasConnectivityJobs();
    DebugLog.debug(
        TAG, "rescheduleGuard() battery=%s, connectivity=%s", hasBatteryJobs, hasConnectivityJobs);
    ensureAlarm(ALARM_BATTERY_CALLBACK, hasBatteryJobs);
    ensureAlarm(ALARM_CONNECTIVITY_CALLBACK, hasConnectivityJobs);
  }

  @Override
  public void cancelGuard(PeriodicWorkType type) {
    DebugLog.debug(TAG, "cancelGuard() type=%s", type);
    // Here the guard of a type is its repeating alarm, so this stops that type's queue from
    // running by alarm until the alarm is scheduled again.
    alarmScheduler.get().cancelAlarm(actionOf(type), PeriodicWorkAlarmWorker.AlarmReceiverHolder.receiverClass);
  }

  @Override
  public List<ScheduledJob> getScheduledJobs(PeriodicWorkType type) {
    String action = actionOf(type);
    List<ScheduledJob> result = new ArrayList<>();
    // Always exactly one entry: the action, whether its alarm is set, and the fixed interval,
    // which is given even when nothing is scheduled.
    result.add(
        new ScheduledJob(
            action,
            alarmScheduler.get().isScheduled(action, PeriodicWorkAlarmWorker.AlarmReceiverHolder.receiverClass),
            INTERVAL_MS));
    return result;
  }

  /** Used once the JobScheduler path is in charge, so no alarm runs a queue a second time. */
  public void cancelAllAlarms() {
    // Goes through every PeriodicWorkType value, so both alarms are cancelled without first
    // checking whether they are set.
    for (PeriodicWorkType type : PeriodicWorkType.values()) {
      cancelGuard(type);
    }
  }

  public void onBatteryAlarm() {
    DebugLog.debug(TAG, "onBatteryAlarm()");
    // An alarm run has no one to stop it, so its signal is never cancelled.
    workRunner.get().runBatteryBound(new CancellationSignal());
  }

  public void onConnectivityAlarm() {
    DebugLog.debug(TAG, "onConnectivityAlarm()");
    // As on the battery path, a fresh signal that nothing cancels.
    workRunner.get().runConnectivityBound(new CancellationSignal());
  }

  private void ensureAlarm(String action, boolean wanted) {
    boolean scheduled =
        alarmScheduler.get().isScheduled(action, PeriodicWorkAlarmWorker.AlarmReceiverHolder.receiverClass);
    // Example: with the clock at 5,000 ms since boot, the first run is due at 86,405,000 ms and
    // then every 86,400,000 ms after it.
    if (wanted && !scheduled) {
      // AlarmScheduler uses ELAPSED_REALTIME, so the first trigger is on the since-boot clock.
      alarmScheduler.get().scheduleRepeating(
          clock.get().now() + INTERVAL_MS,
          INTERVAL_MS,
          action,
          PeriodicWorkAlarmWorker.AlarmReceiverHolder.receiverClass);
    } else if (!wanted && scheduled) {
      // Cancels only an alarm that is set, so a type with neither jobs nor an alarm costs just the
      // isScheduled check.
      alarmScheduler.get().cancelAlarm(action, PeriodicWorkAlarmWorker.AlarmReceiverHolder.receiverClass);
    }
  }

  private static String actionOf(PeriodicWorkType type) {
    return type == PeriodicWorkType.BATTERY ? ALARM_BATTERY_CALLBACK : ALARM_CONNECTIVITY_CALLBACK;
  }
}
