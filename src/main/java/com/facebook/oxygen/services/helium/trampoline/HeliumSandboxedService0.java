/*
 * Empty subclass of the common HeliumSandboxedService, returned as HeliumIsolatedProcessConfig's
 * receiver class.
 */
package com.facebook.oxygen.services.helium.trampoline;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumSandboxedService0 extends com.facebook.oxygen.common.helium.HeliumSandboxedService {
}
