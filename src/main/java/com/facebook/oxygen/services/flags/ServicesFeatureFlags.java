/*
 * Exposes CpuAbiConfig's constant forceEnabled switch as the services feature flag, fixed when the
 * class loads.
 */
package com.facebook.oxygen.services.flags;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.services.flags.abi.CpuAbiConfig;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesFeatureFlags {
  private static final boolean enabled = CpuAbiConfig.forceEnabled;

  public static boolean isEnabled() {
    return enabled;
  }
}
