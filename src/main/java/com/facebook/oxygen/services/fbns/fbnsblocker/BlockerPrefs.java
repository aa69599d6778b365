/*
 * Stores and reads the 16 KB blocking flag in the app's default shared preferences.
 */
package com.facebook.oxygen.services.fbns.fbnsblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.infer.annotation.Nullsafe;

/** Shared preferences access for the FBNS blocker */
@Nullsafe(Nullsafe.Mode.LOCAL)
class BlockerPrefs {

  public static void setShouldBlockOn16kb(boolean shouldBlock, Context context) {
    // apply() updates the in-memory preferences at once and writes to disk asynchronously.
    getPrefs(context).edit().putBoolean(KEY_SHOULD_BLOCK_ON_16KB, shouldBlock).apply();
  }

  public static boolean shouldBlockOn16kb(Context context) {
    try {
      // Until the listener has written the flag, reads return true, so blocking is on by default.
      return getPrefs(context).getBoolean(KEY_SHOULD_BLOCK_ON_16KB, Defaults.Holder.defaultValue);
    } catch (Throwable t) {
      // Any failure while reading also yields true, which favours blocking.
      return Defaults.Holder.defaultValue;
    }
  }

  private static SharedPreferences getPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  private static final String KEY_SHOULD_BLOCK_ON_16KB = "fbns_blocker_should_block_on_16kb";

  private static class Defaults {

    private static class Holder {

      private static final Boolean defaultValue = true;
    }
  }
}
