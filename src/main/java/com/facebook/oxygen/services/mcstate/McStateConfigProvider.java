/*
 * Supplies the single gatekeeper "services_mc_state_reporting_enabled", declared with the value
 * false. get() returns the same list as getGatekeepers().
 */
package com.facebook.oxygen.services.mcstate;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class McStateConfigProvider implements GatekeeperProvider {

  @Override
  public Object get() {
    return getGatekeepers();
  }

  public static final McStateConfigProvider create(
          int i, InjectionContext o, Object o2) {
    return new McStateConfigProvider();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    // Builds a new immutable list on each call; McStateReporter reads the gate under this same
    // name.
    return ImmutableList.of(
        new Gatekeeper(
            "services_mc_state_reporting_enabled",
            false));
  }

}
