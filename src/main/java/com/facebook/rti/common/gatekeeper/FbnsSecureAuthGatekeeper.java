/*
 * Writes and reads the secure auth flag through GatekeeperPrefs under its own fixed name, separate
 * from the key rotation flag; unset or null-context reads give false.
 */
package com.facebook.rti.common.gatekeeper;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

/** Gatekeeper to use secure authentication mechanism in FBNS service. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FbnsSecureAuthGatekeeper {
  public static void setSecureAuthEnabled(Context applicationContext, boolean enabled) {
    GatekeeperPrefs.setGatekeeper(applicationContext, enabled, "fbns_secure_auth");
  }

  public static boolean isSecureAuthEnabled(Context applicationContext) {
    return GatekeeperPrefs.getGatekeeper(applicationContext, "fbns_secure_auth");
  }
}
