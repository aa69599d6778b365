/*
 * Decides FBNS blocking from the OS page size and the stored blocking flag.
 */
package com.facebook.oxygen.services.fbns.fbnsblocker;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class Block16kbPolicy {

  /** Tells whether FBNS should be blocked on current page size */
  public static boolean isBlockedOn16kb(Context context) {
    // 4 KB and undetectable (NA) page sizes are never blocked, whatever the flag says.
    if (PageSizeProvider.currentPageSize() != PageSizeProvider.PageSize.PS_16KB) {
      return false;
    }
    return BlockerPrefs.shouldBlockOn16kb(context);
  }
}
