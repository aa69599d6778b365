/*
 * Starts periodic-work housekeeping when the device finishes booting and after this package is
 * updated. On boot it acts only when the scheduler policy selects JobScheduler, and then clears
 * both guards if the job scheduler holds no scheduled jobs. On a package update it passes a
 * package-replaced intent to the alarm worker and another to the guard worker, then cancels the
 * guard alarms that target the guard service.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.boot.BootListener;
import com.facebook.oxygen.common.packages.selfupdate.SelfUpdateListener;

/**
 * Reacts to the completed boot of the device and to updates of this package.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkBootstrap implements BootListener, SelfUpdateListener {

  public static final PeriodicWorkBootstrap create(int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkBootstrap();
  }

  @Override
  public void run() {
	  DebugLog.debug(TAG, "onBootComplete()");

    // When the alarm path is selected, boot needs no work here.
    if (!config.get().shouldUseJobScheduler()) {
      return;
    }

    PeriodicWorkJobScheduler scheduler =
        (PeriodicWorkJobScheduler) InjectorRegistry.getById(BindingIds.PERIODIC_WORK_JOB_SCHEDULER);

    // Make sure no jobs have been scheduled yet.
    if (!scheduler.hasScheduledJobs()) {
      // Both types are cleared together, since the check covers the scheduler as a whole and not
      // one type.
      scheduler.cancelGuard(PeriodicWorkType.BATTERY);
      scheduler.cancelGuard(PeriodicWorkType.CONNECTIVITY);
    }
  }

  @Override
  public void onMyPackageUpdated() {
	  DebugLog.debug(TAG, "onMyPackageUpdated()");

    // Reschedule any previously scheduled periodic work types.
    alarmWorker.get().executeWork(new Intent("com.facebook.oxygen.appmanager.periodicwork.ALARM_PACKAGE_REPLACED"));

    guardWorker.get().executeWork(new Intent(PeriodicWorkGuard.GUARD_PACKAGE_REPLACED));

    // This clears only alarms built for the guard service component under the battery,
    // connectivity and package-replaced actions; alarms set through AlarmScheduler for the guard
    // receiver are left alone.
    guard.get().cancelAllGuards();
  }

  private static final String TAG = "PeriodicWorkBootstrapReceiver";

  private final InjectProvider<SchedulerPolicy> config =
      Ultralight.getProvider(BindingIds.SCHEDULER_POLICY);
  private final InjectProvider<PeriodicWorkAlarmWorker> alarmWorker =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_ALARM_WORKER);
  private final InjectProvider<PeriodicWorkGuardWorker> guardWorker =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_GUARD_WORKER);
  private final InjectProvider<PeriodicWorkGuard> guard =
      InjectorRegistry.getProvider(BindingIds.PERIODIC_WORK_GUARD);

}
