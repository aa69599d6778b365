/*
 * Empty subclass of the common HeliumSandboxedService, returned as HeliumIsolatedProcessConfig's
 * service class.
 */
package com.facebook.oxygen.services.helium.trampoline;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumSandboxedService extends com.facebook.oxygen.common.helium.HeliumSandboxedService {
}
