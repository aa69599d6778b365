/*
 * Reports whether the kill switch is engaged by reading one boolean from the private
 * "identity_services_config" shared preferences file. isEngaged simply returns the master flag,
 * and setMasterKillSwitch writes that same key. Each call reopens the preferences through the
 * application context captured when the object is built.
 */
package com.facebook.oxygen.services.identity.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.core.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.mobileidservices.feo2.core.service.KillSwitch;

/**
 * Implementation of {@link KillSwitch} that persists a boolean
 * in shared preferences to determine kill switch state.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class KillSwitchConfig implements KillSwitch {
  private final Context context = AppContextProvider.getAppContext();

  public static final KillSwitchConfig createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new KillSwitchConfig();
  }

  @Override
  public boolean isEngaged() {
    return isMasterKillSwitchOn();
  }

  public boolean isMasterKillSwitchOn() {
    // A key that was never written reads as false, so a fresh install treats the kill switch as
    // not engaged.
    return getPrefs().getBoolean("master_killswitch", false);
  }

  public void setMasterKillSwitch(boolean enabled) {
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // later isMasterKillSwitchOn in the same process sees the new value even before the disk write
    // completes.
    getPrefs().edit().putBoolean("master_killswitch", enabled).apply();
  }

  private SharedPreferences getPrefs() {
    return context.getSharedPreferences("identity_services_config", Context.MODE_PRIVATE);
  }
}
