package com.facebook.oxygen.common.helium;

import com.facebook.infer.annotation.Nullsafe;

/** Observer of Helium enablement state. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface HeliumStateListener {

  /**
   * HeliumStateSync passes the service's enabled state from before the sync first, then the gate's
   * current isEnabled() result.
   */
  void onStateChanged(boolean isEnabled, boolean isHeliumAllowed);
}
