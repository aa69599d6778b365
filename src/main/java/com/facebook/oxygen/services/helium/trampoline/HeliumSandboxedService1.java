/*
 * Empty subclass of the common HeliumSandboxedService, returned as HeliumIsolatedProcessConfig's
 * provider class.
 */
package com.facebook.oxygen.services.helium.trampoline;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumSandboxedService1 extends com.facebook.oxygen.common.helium.HeliumSandboxedService {
}
