/*
 * Immutable pair of a gatekeeper name and its on or off value, used to fill MapGatekeeperStore.
 */
package com.facebook.rti.common.gatekeeper;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class GatekeeperEntry {
  private final String name;
  private final boolean enabled;

  public GatekeeperEntry(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  public boolean getEnabled() {
    return enabled;
  }
}
