package com.facebook.oxygen.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;

/**
 * The app's default shared preferences (the "<package>_preferences" file), which the app's stores
 * share under their own keys.
 */
public final class SharedPrefsProvider {

  public static final SharedPreferences create(int id, InjectionContext context, Object opaque) {
    Context app = AppContextProvider.getContext();
    return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }
}
