/*
 * Reads and writes a software kill switch for the FBNS push service, stored as a boolean in the
 * push library's OXYGEN_FBNS_CONFIG preference store. When deciding whether the switch is active,
 * it also consults Block16kbPolicy. A writer may also relaunch the push service after storing the
 * new value.
 */
package com.facebook.oxygen.services.fbns;

import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.services.fbns.fbnsblocker.Block16kbPolicy;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.push.client.FbnsServiceLauncher;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class FbnsKillSwitch {

  /**
   * The store name is "rti.mqtt." plus the config key and must match the one isKillSwitchActive
   * reads. commit() persists the flag before any relaunch.
   */
  public static void setKillSwitch(Context context, boolean isActive, boolean shouldReinitMqtt) {
    FbnsConfig.getInstance()
        .getPreferencesManager(context.getApplicationContext())
        .create(
            context.getApplicationContext(),
            "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey())
        .edit()
        .putBoolean("fbns_killswitch", isActive)
        .commit();
    if (shouldReinitMqtt) {
      FbnsServiceLauncher.launch(context, "FbnsKillSwitch", context.getPackageName());
    }
  }

  public static boolean isKillSwitchActive(Context context) {
    PreferenceStore preferenceStore =
        FbnsConfig.getInstance()
            .getPreferencesManager(context.getApplicationContext())
            .create(
                context.getApplicationContext(),
                "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey());

    // A missing preference counts as off, so the switch starts inactive unless Block16kbPolicy
    // reports a block.
    boolean softwareKillSwitch = preferenceStore.getBoolean("fbns_killswitch", false);
    if (softwareKillSwitch) {
      DebugLog.d("FbnsKillSwitch", "service/kill_switch/soft_kill_switch_pref");
      return true;
    }

    // Checked only when the stored flag is off; either source alone makes the switch active.
    boolean killSwitchedBy16kb = Block16kbPolicy.isBlockedOn16kb(context);
    if (killSwitchedBy16kb) {
      DebugLog.d("FbnsKillSwitch", "service/kill_switch/fbns_blocker");
      return true;
    }

    return false;
  }
}
