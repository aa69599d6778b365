package com.facebook.preloads.platform.common.periodicwork;

import android.content.SharedPreferences;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

/**
 * Policy related to different scheduling algorithms, which job scheduler should the periodic work
 * manager use.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SchedulerPolicy {
  private final InjectProvider<SharedPreferences> preferences;

  public static final SchedulerPolicy create(
          int unused, InjectionContext context, Object constructorParams) {
    return new SchedulerPolicy();

  }

  public SchedulerPolicy() {
    this.preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  }

  /** @return true if preference for periodic work alarms is not set ; false otherwise */
  public boolean shouldUseJobScheduler() {
    // A missing key reads as false, so JobScheduler is the default. Only a stored true value turns
    // it off.
    return !this.preferences
        .get()
        .getBoolean("/oxygen/app_manager/periodicwork/force_alarm_manager", false);
  }
}
