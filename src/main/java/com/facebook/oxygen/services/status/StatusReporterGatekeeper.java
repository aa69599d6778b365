/*
 * Declares the single gatekeeper services_periodic_status_reporter_gk with the value false;
 * StatusReporter checks this name before each report. get() returns the same contents as
 * getGatekeepers(), built anew on each call.
 */
package com.facebook.oxygen.services.status;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class StatusReporterGatekeeper implements GatekeeperProvider {

  @Override
  public Object get() {
    return getGatekeepers();
  }

  /**
   * Injection factory; all three arguments are ignored.
   */
  public static final StatusReporterGatekeeper create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {
    return new StatusReporterGatekeeper();
  }

  public StatusReporterGatekeeper() { }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    return ImmutableList.of(
        new Gatekeeper("services_periodic_status_reporter_gk", false));
  }
}
