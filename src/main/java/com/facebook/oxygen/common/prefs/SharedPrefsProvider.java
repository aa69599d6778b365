/*
 * Injection factory that ignores its arguments and returns the application's default
 * SharedPreferences, found through AppContextProvider; the private constructor keeps the class
 * from being instantiated.
 */
package com.facebook.oxygen.common.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;

/** The app's shared preferences (bound to SHARED_PREFERENCES): the default preferences file. */
public final class SharedPrefsProvider {
  private SharedPrefsProvider() {
  }

  public static final SharedPreferences create(int id, InjectionContext context, Object opaque) {
    return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getApplication());
  }
}
