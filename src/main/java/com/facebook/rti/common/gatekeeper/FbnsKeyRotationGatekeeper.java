/*
 * Stores and reads the key rotation flag under its own fixed name through GatekeeperPrefs; reads
 * give false when the flag was never set or the context is null.
 */
package com.facebook.rti.common.gatekeeper;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FbnsKeyRotationGatekeeper {
  public static void setKeyRotationEnabled(Context applicationContext, boolean enabled) {
    GatekeeperPrefs.setGatekeeper(
        applicationContext, enabled, "fbns_secure_auth_key_rotation_gk");
  }

  public static boolean isKeyRotationEnabled(Context applicationContext) {
    return GatekeeperPrefs.getGatekeeper(applicationContext, "fbns_secure_auth_key_rotation_gk");
  }
}
