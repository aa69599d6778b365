package com.facebook.preloads.platform.common.periodicwork;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.jobqueue.JobWorker;
import com.facebook.oxygen.common.jobqueue.WorkerInfo;
import com.google.common.base.Preconditions;

/**
 * This worker runs when {@link AlarmScheduler} triggers one of its intents. Concrete work is
 * delegated back to {@link PeriodicWorkDispatcher}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkAlarmWorker extends JobWorker {

  /**
   * Factory used by the injector; its arguments are ignored.
   */
  public static final PeriodicWorkAlarmWorker create(int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkAlarmWorker();
  }

  @Override
  protected String getWorkerId() {
    // The same string AlarmWorkerProvider.getWorkerId() returns.
    return "appmanager.periodicwork.PeriodicWorkAlarmWorker";
  }

  /** Provider for the {@link PeriodicWorkAlarmWorker}. */
  public static class AlarmWorkerProvider extends WorkerInfo {

    public static final AlarmWorkerProvider create(int bindingId, InjectionContext injectionContext, Object scope) {
      return new AlarmWorkerProvider();
    }

    public AlarmWorkerProvider() {
      // Resolves the worker through the PERIODIC_WORK_ALARM_WORKER binding.
      super(Ultralight.getProvider(BindingIds.PERIODIC_WORK_ALARM_WORKER));
    }

    @Override
    public String getWorkerId() {
      return "appmanager.periodicwork.PeriodicWorkAlarmWorker";
    }
  }

  /** Holds the receiver class of the periodic work alarms. */
  public static class AlarmReceiverHolder {

    /**
     * Alarms must be set, checked and cancelled with this same class, or they will not match.
     */
    public static final Class<? extends BroadcastReceiver> receiverClass =
        PeriodicWorkAlarmReceiver.class;
  }

  void executeWork(Intent intent) {
    // Queues the intent through JobWorker instead of calling doWork directly.
    super.enqueue(intent);
  }

  @Override
  protected void doWork(final Intent intent) {
    DebugLog.debug(TAG, "onExecuteWork(): %s", intent);

    // If the JobScheduler is used, the alarm based periodic work is ignored.
    if (config.get().shouldUseJobScheduler()) {
      DebugLog.debug(TAG, "onExecuteWork() AlarmScheduler is disabled");
      // With JobScheduler in use, any leftover alarm is cleared and the intent's action is never
      // inspected.
      handler.get().cancelAllAlarms();
    } else {
      // A null intent throws NullPointerException here. A null action is allowed and falls through
      // to the unknown branch, because the literal is on the left of equals.
      String action = Preconditions.checkNotNull(intent).getAction();

      // Captures any alarm originated work requests.
      if ("com.facebook.oxygen.appmanager.periodicwork.ALARM_PACKAGE_REPLACED".equals(action)) {
        // After a package replace, the alarm is cancelled for every PeriodicWorkType, not only the
        // ones that had alarms, and set again for each type that has jobs.
        for (PeriodicWorkType type : PeriodicWorkType.values()) {
          handler.get().cancelGuard(type);
        }
        handler.get().rescheduleGuard();
      } else if ("com.facebook.oxygen.appmanager.periodicwork.ALARM_BATTERY_CALLBACK".equals(action)) {
        handler.get().onBatteryAlarm();
      } else if ("com.facebook.oxygen.appmanager.periodicwork.ALARM_CONNECTIVITY_CALLBACK".equals(action)) {
        handler.get().onConnectivityAlarm();
      } else {
        // An unknown or null action changes no alarm state; it is only logged and reported.
        DebugLog.error(TAG, "onExecuteWork(): unknown intent received=%s", intent);
        errorReporter.get().report(TAG + "_UNKNOWN_ACTION", "Unrecognized action = " + action);
      }
    }
  }

  private static final String TAG = "PeriodicWorkAlarmWorker";

  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  private final InjectProvider<PeriodicWorkDispatcher> handler =
      InjectorRegistry.getProvider(BindingIds.PERIODIC_WORK_DISPATCHER);
  private final InjectProvider<SchedulerPolicy> config =
      Ultralight.getProvider(BindingIds.SCHEDULER_POLICY);
}
