/*
 * In-memory gatekeeper store built once from a list of entries; lookups give false for null, empty
 * or unknown names.
 */
package com.facebook.rti.common.gatekeeper;

import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MapGatekeeperStore implements GatekeeperStore {
  private final Map<String, Boolean> gatekeepers;

  public MapGatekeeperStore(List<GatekeeperEntry> gatekeepers) {
    this.gatekeepers = new HashMap<String, Boolean>(gatekeepers.size());
    // With duplicate names the later entry wins, since each put replaces the earlier value.
    for (GatekeeperEntry gatekeeper : gatekeepers) {
      this.gatekeepers.put(gatekeeper.getName(), gatekeeper.getEnabled());
    }
  }

  @Override
  public boolean getGatekeeper(String gatekeeperName) {
    if (TextUtils.isEmpty(gatekeeperName)) {
      return false;
    }

    if (gatekeepers.containsKey(gatekeeperName)) {
      return gatekeepers.get(gatekeeperName);
    } else {
      return false;
    }
  }
}
