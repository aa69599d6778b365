/*
 * Stores an on/off flag under "priv_api_killswitch" in the rti preference store used by the push
 * configuration; set writes the flag and isActive reads it.
 */
package com.facebook.oxygen.services.fbns;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;

/** Kill switch for the privileged-API paths, kept beside the FBNS kill switch in the rti store. */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class PrivApiKillSwitch {

  public static void set(Context context, boolean isActive) {
    getStore(context).edit().putBoolean("priv_api_killswitch", isActive).commit();
  }

  /** A missing preference counts as inactive. */
  public static boolean isActive(Context context) {
    // Returns false both before any set call and after set(context, false).
    return getStore(context).getBoolean("priv_api_killswitch", false);
  }

  private static PreferenceStore getStore(Context context) {
    // Builds the same store name, "rti.mqtt." plus the OXYGEN_FBNS_CONFIG key, that
    // PreloadedFbnsServiceDelegateV2 reads its endpoint override from, so the two settings share
    // one store.
    return FbnsConfig.getInstance()
        .getPreferencesManager(context.getApplicationContext())
        .create(
            context.getApplicationContext(),
            "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey());
  }
}
