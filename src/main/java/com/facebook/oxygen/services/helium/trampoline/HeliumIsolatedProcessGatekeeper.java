/*
 * Registers the single gatekeeper preloads_services_helium_isolated_process_gk, declared with the
 * value true, which HeliumIsolatedProcessConfig uses as its flag name. get() and getGatekeepers()
 * return the same one-element contents, and each call builds a new immutable list.
 */
package com.facebook.oxygen.services.helium.trampoline;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

/**
 * Gatekeeper that will enable isolated processes for helium.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumIsolatedProcessGatekeeper implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  /**
   * Injection factory; its three arguments are ignored.
   */
  public static final HeliumIsolatedProcessGatekeeper create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {
    return new HeliumIsolatedProcessGatekeeper();
  }

  public HeliumIsolatedProcessGatekeeper() {}

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    return ImmutableList.of(
        new Gatekeeper("preloads_services_helium_isolated_process_gk", true));
  }
}
