/*
 * Opens the app-private shared preferences file named oxp_mobileconfig from the application
 * context. It is reached directly and through an injection provider method that ignores its
 * arguments. Android returns the same instance for the same file name within a process.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import com.base.app.context.AppContextProvider;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class MobileConfigPreferences {
    static SharedPreferences getPreferences() {
        return AppContextProvider.getAppContext().getSharedPreferences("oxp_mobileconfig", Context.MODE_PRIVATE);
    }

    public static final SharedPreferences providePreferences(int unused, InjectionContext unused2, Object unused3) {
        return getPreferences();
    }
}
