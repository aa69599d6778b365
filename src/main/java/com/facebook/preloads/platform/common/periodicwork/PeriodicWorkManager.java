/*
 * Has the periodic work scheduler reschedule its guard during low-priority background init and
 * whenever the periodic-work gatekeeper changes.
 */
package com.facebook.preloads.platform.common.periodicwork;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;

import java.util.Set;

/**
 * An initializer that lets the {@link PeriodicWorkScheduler} reschedule its guard at low priority
 * init and when the periodic work gatekeeper changes.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkManager implements BackgroundInitializer, GatekeeperChangeListener {

  public static final PeriodicWorkManager create(int bindingId, InjectionContext injectionContext, Object scope) {
    return new PeriodicWorkManager();
  }

  @Override
  public void initialize() {
    DebugLog.debug(TAG, "onLowPriorityInit()");

    // The same call runs on both triggers, and nothing here keeps it from running more than once
    // in a process.
    scheduler.get().rescheduleGuard();
  }

  @Override
  public void onGatekeeperChanged(Set<String> gatekeeperKeys) {
    // Changes to any other gatekeeper key are ignored.
    if (gatekeeperKeys.contains("oxygen_preloads_enable_periodicwork")) {
      DebugLog.debug(TAG, "onGatekeeperChanged()");
      scheduler.get().rescheduleGuard();
    }
  }

  private static final String TAG = "PeriodicWorkManager";

  private final InjectProvider<PeriodicWorkScheduler> scheduler =
      Ultralight.getProvider(BindingIds.PERIODIC_WORK_SCHEDULER);
}
