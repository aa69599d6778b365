/*
 * Gathers the periodic jobs of two kinds, battery-bound and connectivity-bound, each merged from
 * two injected sets, and hands them out only while a feature gate is on. The gate is read through
 * its provider on every getter call, so each call sees the gate's current value. When the gate is
 * off, the getters return a new empty set and the has-methods return false.
 */
package com.facebook.preloads.platform.common.periodicwork;

import com.google.common.collect.Sets;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

import java.util.HashSet;
import java.util.Set;

/** Provides available periodic work jobs. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkJobs {
  private final InjectProvider<FeatureGates> gates;

  private final Set<PeriodicWork> batteryJobs;
  private final Set<PeriodicWork> connectivityJobs;

  public static final PeriodicWorkJobs create(
          int unused, InjectionContext context, Object constructorParams) {
    return new PeriodicWorkJobs();

  }

  public PeriodicWorkJobs() {
    this.gates = Ultralight.getProvider(BindingIds.FEATURE_GATES);

    // Sets.union gives an unmodifiable view over both sets, so a job present in both sources
    // appears once.
    this.batteryJobs =
      Sets.union(
          Ultralight.getSet(BindingIds.BATTERY_JOBS),
          InjectorRegistry.getSet(BindingIds.BATTERY_JOBS_REGISTRY));
    this.connectivityJobs =
      Sets.union(
          Ultralight.getSet(BindingIds.CONNECTIVITY_JOBS),
          InjectorRegistry.getSet(BindingIds.CONNECTIVITY_JOBS_REGISTRY));
  }

  public Set<PeriodicWork> getBatteryJobs() {
    // A fresh empty set is returned when gated off, so callers iterate zero jobs rather than
    // receive null.
    return isEnabled() ? this.batteryJobs : new HashSet<>();
  }

  public Set<PeriodicWork> getConnectivityJobs() {
    return isEnabled() ? this.connectivityJobs : new HashSet<>();
  }

  public boolean hasBatteryJobs() {
    return isEnabled() && !batteryJobs.isEmpty();
  }

  public boolean hasConnectivityJobs() {
    return isEnabled() && !connectivityJobs.isEmpty();
  }

  private boolean isEnabled() {
    return this.gates.get().isEnabled("oxygen_preloads_enable_periodicwork");
  }
}
