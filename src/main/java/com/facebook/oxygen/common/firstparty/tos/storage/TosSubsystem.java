/*
 * Enumerates where a ToS change came from; TosManager.acceptTos passes the value through
 * TosChangedNotifier to the listeners, and getName gives each constant's short dotted label.
 */
package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Indicates the origin of the ToS change.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum TosSubsystem {
  FIRSTPARTY_ACTIVE("firstparty.tos.active"),
  FIRSTPARTY_PASSIVE("firstparty.tos.passive"),
  EARLY_TOS("earlytos"),
  DEBUG("debug"),
  SOFT_RM_EMERGENCY_REVERT("soft.rm.emergency.revert"),
  SERVICES_SYNC("services.sync"),
  TEMP_META_TOS("temp.meta.tos");

  private final String mName;

  TosSubsystem(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }
}
