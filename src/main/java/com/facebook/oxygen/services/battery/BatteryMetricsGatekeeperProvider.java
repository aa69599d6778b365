/*
 * Declares one gatekeeper, "services_battery_metrics_reporting", off by default, exposed through a
 * static provider that returns a new instance per call; get() returns the same list as
 * getGatekeepers().
 */
package com.facebook.oxygen.services.battery;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BatteryMetricsGatekeeperProvider implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  public static final BatteryMetricsGatekeeperProvider provideBatteryMetricsGatekeeper(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return new BatteryMetricsGatekeeperProvider();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    // Each call builds a fresh one-element immutable list.
    return ImmutableList.of(new Gatekeeper("services_battery_metrics_reporting", false));
  }
}
