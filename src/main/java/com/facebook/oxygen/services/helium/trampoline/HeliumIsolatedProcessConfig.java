/*
 * Binds the Helium enablement gate to the preloads_services_helium_isolated_process_gk flag and to
 * three classes in this package, one for each of the service, receiver and provider slots. The
 * flag name matches the one HeliumIsolatedProcessGatekeeper declares, and all three classes are
 * empty subclasses of the common HeliumSandboxedService.
 */
package com.facebook.oxygen.services.helium.trampoline;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.helium.HeliumEnablementGate;

/**
 * Trampoline model for the {@link HeliumEnablementGate} to setup helium enable/disable under the
 * isolated process gatekeeper.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumIsolatedProcessConfig extends HeliumEnablementGate {

  /**
   * Injection factory whose three arguments are all ignored; each call returns a new instance.
   */
  public static final HeliumIsolatedProcessConfig create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {
    return new HeliumIsolatedProcessConfig();
  }

  protected HeliumIsolatedProcessConfig() {}

  @Override
  protected String getFlagName() {
    // Must stay identical to the name in HeliumIsolatedProcessGatekeeper so that both refer to the
    // same flag.
    return "preloads_services_helium_isolated_process_gk";
  }

  @Override
  protected Class<?> getServiceClass() {
    return HeliumSandboxedService.class;
  }

  @Override
  protected Class<?> getReceiverClass() {
    return HeliumSandboxedService0.class;
  }

  @Override
  protected Class<?> getProviderClass() {
    return HeliumSandboxedService1.class;
  }
}
