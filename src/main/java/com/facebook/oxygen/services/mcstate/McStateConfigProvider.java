package com.facebook.oxygen.services.mcstate;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.config.GateConfig;
import com.facebook.preloads.platform.support.config.GateConfigProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class McStateConfigProvider implements GateConfigProvider {

  /**
   * Returns the same list as getGateConfigs, untyped.
   */
  @Override
  public Object get() {
    return getGateConfigs();
  }

  public static final McStateConfigProvider create(
          int i, InjectionContext o, Object o2) {
    return new McStateConfigProvider();
  }

  @Override
  public ImmutableList<GateConfig> getGateConfigs() {
    // Declares one gate, off by default. Its name must match the string McStateReporter checks.
    return ImmutableList.of(
        new GateConfig(
            "services_mc_state_reporting_enabled",
            false));
  }

}
