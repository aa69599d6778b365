/*
 * Exposes the lookup for a default PreferenceStoreFactory, which yields none.
 */
package com.facebook.oxygen.services.fbns.prefs;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;

/** Provides {@link PreferenceStoreFactory}. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PreferencesProvider {

  /** Returns the default preference store factory; none is configured, so this is always null. */
  public static PreferenceStoreFactory defaultPreferences() {
    // Callers must handle the null result themselves.
    return null;
  }
}
