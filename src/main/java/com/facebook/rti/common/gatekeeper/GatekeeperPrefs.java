/*
 * Persists named boolean flags in one shared preference store opened through PreferenceStores,
 * with absent flags reading as false.
 */
package com.facebook.rti.common.gatekeeper;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.common.preferences.store.PreferenceStores;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class GatekeeperPrefs {
  public static void setGatekeeper(Context applicationContext, boolean enabled, String name) {
    // A null context makes the write a no-op; note the argument order, enabled before name.
    if (applicationContext == null) {
      return;
    }
    PreferenceStores.INSTANCE
        .create(
            applicationContext.getApplicationContext(),
            "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey())
        .edit()
        .putBoolean(name, enabled)
        .commit();
  }

  public static boolean getGatekeeper(Context applicationContext, String name) {
    if (applicationContext == null) {
      return false;
    }
    return PreferenceStores.INSTANCE
        .create(
            applicationContext.getApplicationContext(),
            "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey())
        .getBoolean(name, false);
  }
}
