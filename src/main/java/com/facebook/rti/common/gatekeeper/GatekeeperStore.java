/*
 * Read-only lookup of a gatekeeper flag by its name.
 */
package com.facebook.rti.common.gatekeeper;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface GatekeeperStore {
  public boolean getGatekeeper(String name);
}
