/*
 * Keeps the breakpad blocking decision as one boolean in the app's default shared preferences.
 * Writes use apply(), so they reach memory at once and disk asynchronously.
 */
package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
class BreakpadBlockerPrefs {
  private static class Keys {
    private static final String BREAKPAD_BLOCKER_SHOULD_BLOCK_ON_16KB =
        "breakpad_blocker_should_block_on_16kb";
  }

  private static class Defaults {
    private static class ShouldBlockDefault {
      private static final Boolean shouldBlock = true;
    }
  }

  public static void setShouldBlock(boolean block, final Context context) {
    getPrefs(context)
        .edit()
        .putBoolean(Keys.BREAKPAD_BLOCKER_SHOULD_BLOCK_ON_16KB, block)
        .apply();
  }

  /**
   * A missing key, or any failure while reading (including opening the preferences), yields the
   * default true, so an unreadable setting leads to blocking.
   */
  public static boolean getShouldBlock(final Context context) {
    try {
      return getPrefs(context)
          .getBoolean(
              Keys.BREAKPAD_BLOCKER_SHOULD_BLOCK_ON_16KB,
              Defaults.ShouldBlockDefault.shouldBlock);
    } catch (Throwable ex) {
      return Defaults.ShouldBlockDefault.shouldBlock;
    }
  }

  private static SharedPreferences getPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
