/*
 * Declares the process auditor gatekeeper "services_process_auditor_gk", off by default;
 * ProcessAuditorGates queries this same name. The static provider returns a new instance per call,
 * and get() returns the gatekeeper list.
 */
package com.facebook.oxygen.services.common.processauditor;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.gatekeeper.Gatekeeper;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperProvider;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProcessAuditorGatekeeper implements GatekeeperProvider {
  @Override
  public Object get() {
    return getGatekeepers();
  }

  public static final ProcessAuditorGatekeeper provideProcessAuditorGatekeeper(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return new ProcessAuditorGatekeeper();
  }

  @Override
  public ImmutableList<Gatekeeper> getGatekeepers() {
    // Builds a fresh one-element immutable list on each call.
    return ImmutableList.of(new Gatekeeper("services_process_auditor_gk", false));
  }
}
