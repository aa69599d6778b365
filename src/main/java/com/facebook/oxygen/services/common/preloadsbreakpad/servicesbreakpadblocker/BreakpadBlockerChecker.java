/*
 * Blocks Breakpad only on devices with a 16 KB memory page size, and there only when the stored
 * preference says so (default true).
 */
package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BreakpadBlockerChecker {
  public static boolean shouldBlock(Context context) {
    if (PageSizeProvider.getPageSize() != PageSizeProvider.PageSize.PS_16KB) {
      return false;
    }

    return BreakpadBlockerPrefs.getShouldBlock(context);
  }
}
