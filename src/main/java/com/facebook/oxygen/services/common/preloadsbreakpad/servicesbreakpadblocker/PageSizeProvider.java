/*
 * Reads the kernel memory page size through sysconf and sorts it into 4 KB, 16 KB or NA.
 */
package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import android.system.Os;
import android.system.OsConstants;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PageSizeProvider {
  public enum PageSize {
    PS_4KB,
    PS_16KB,
    NA
  }

  private static final HashMap<Long, PageSize> pageSizes =
      new HashMap<Long, PageSize>() {
        {
          put(4096L, PageSize.PS_4KB);
          put(16384L, PageSize.PS_16KB);
        }
      };

  public static PageSize getPageSize() {
    try {
      // Any size not in the map, such as 65536, becomes NA, and so does any error thrown by
      // sysconf.
      return pageSizeOf(Os.sysconf(OsConstants._SC_PAGE_SIZE));
    } catch (Throwable t) {
      return PageSize.NA;
    }
  }

  private static PageSize pageSizeOf(long sysconfOutput) {
    PageSize size = pageSizes.get(sysconfOutput);
    return size == null ? PageSize.NA : size;
  }
}
