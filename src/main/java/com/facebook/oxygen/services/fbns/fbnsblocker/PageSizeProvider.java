/*
 * Maps the OS page size reported by sysconf to a small enum, returning NA when the size is
 * unrecognised or cannot be read.
 */
package com.facebook.oxygen.services.fbns.fbnsblocker;

import android.system.Os;
import android.system.OsConstants;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;

/** Provides current OS page size */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PageSizeProvider {

  public enum PageSize {
    PS_4KB,
    PS_16KB,
    NA,
  }

  /** Convenience method for getting current page size */
  public static PageSize currentPageSize() {
    try {
      // Any throwable from the lookup yields NA instead of propagating.
      return pageSizeFor(Os.sysconf(OsConstants._SC_PAGE_SIZE));
    } catch (Throwable t) {
      return PageSize.NA;
    }
  }

  private static PageSize pageSizeFor(final long size) {
    // The long is boxed to Long to match the map keys; for example, 65536 finds no entry and maps
    // to NA.
    final PageSize pageSize = pageSizes.get(size);
    return pageSize == null ? PageSize.NA : pageSize;
  }

  private static final HashMap<Long, PageSizeProvider.PageSize> pageSizes =
      new HashMap<Long, PageSizeProvider.PageSize>() {
        {
          put(4096L, PageSize.PS_4KB);
          put(16384L, PageSize.PS_16KB);
        }
      };
}
