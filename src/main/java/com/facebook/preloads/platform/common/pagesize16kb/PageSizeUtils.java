/*
 * Reads the page size from sysconf on each call and turns it into one of three labels; any failure
 * of the read becomes an unknown size.
 */
package com.facebook.preloads.platform.common.pagesize16kb;

import android.system.Os;
import android.system.OsConstants;

import com.facebook.inject.InjectionContext;

/** The device's memory page size, read from sysconf. */
public class PageSizeUtils {

  public enum PageSize {
    PAGESIZE_4KB,
    PAGESIZE_16KB,
    UNKNOWN
  }

  /** The page size in bytes, or null when it can't be read. */
  public static final class PageSizeInfo {
    public final Integer bytes;

    PageSizeInfo(Integer bytes) {
      this.bytes = bytes;
    }
  }

  public static final PageSizeUtils create(int id, InjectionContext context, Object opaque) {
    return new PageSizeUtils();
  }

  public PageSizeInfo getPageSizeInfo() {
    try {
      // The long from sysconf is narrowed to int, and a throw of any kind is caught here, so
      // callers get a null size instead.
      return new PageSizeInfo((int) Os.sysconf(OsConstants._SC_PAGE_SIZE));
    } catch (Throwable t) {
      return new PageSizeInfo(null);
    }
  }

  public PageSize getPageSize() {
    Integer bytes = getPageSizeInfo().bytes;
    if (bytes == null) {
      return PageSize.UNKNOWN;
    }
    // Only exact sizes match: 4096 gives PAGESIZE_4KB, 16384 gives PAGESIZE_16KB, and any other
    // value, such as 65536, gives UNKNOWN.
    switch (bytes) {
      case 4096:
        return PageSize.PAGESIZE_4KB;
      case 16384:
        return PageSize.PAGESIZE_16KB;
      default:
        return PageSize.UNKNOWN;
    }
  }
}
