/*
 * Only the names are passed; the new values are read back from the gate store.
 */
package com.facebook.preloads.platform.support.gatekeeper;

import java.util.Set;

/** Told the names of the gates whose value changed, after a fetch or an override. */
public interface GatekeeperChangeListener {
  void onGatekeeperChanged(Set<String> gatekeeperKeys);
}
