/*
 * Picks the periodic work scheduler when one is created: the job scheduler binding when the
 * scheduler policy asks for JobScheduler, otherwise the dispatcher.
 */
package com.facebook.preloads.platform.common.periodicwork;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;

/**
 * Selects the {@link PeriodicWorkScheduler} implementation that is injected to the downstream
 * components.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class PeriodicWorkSchedulerSelector {

  public static final PeriodicWorkScheduler create(int bindingId, InjectionContext injectionContext, Object scope) {
    return selectScheduler();
  }

  /**
   * The policy is read on each call, so each new instance reflects the policy at that moment, and
   * an instance already handed out is not switched later.
   */
  static PeriodicWorkScheduler selectScheduler() {
    SchedulerPolicy config = Ultralight.get(BindingIds.SCHEDULER_POLICY);

    if (config.shouldUseJobScheduler()) {
      return InjectorRegistry.getById(BindingIds.PERIODIC_WORK_JOB_SCHEDULER);
    }
    return InjectorRegistry.getById(BindingIds.PERIODIC_WORK_DISPATCHER);
  }
}
