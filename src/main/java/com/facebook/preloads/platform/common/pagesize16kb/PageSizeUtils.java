package com.facebook.preloads.platform.common.pagesize16kb;

import android.system.Os;
import android.system.OsConstants;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import javax.annotation.Nullable;

/** The memory page size of the device, read from the OS, and whether it is the 16 KB kind. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PageSizeUtils {

  public enum PageSize {
    PAGESIZE_4KB,
    PAGESIZE_16KB,
    UNKNOWN,
  }

  /** The page size in bytes, or null when the OS could not tell. */
  public static final class PageSizeInfo {
    @Nullable private final Integer bytes;

    PageSizeInfo(@Nullable Integer bytes) {
      this.bytes = bytes;
    }

    @Nullable
    public Integer getBytes() {
      return bytes;
    }
  }

  public static final PageSizeUtils create(int unused, InjectionContext context, Object params) {
    return new PageSizeUtils();
  }

  public PageSizeInfo getPageSizeInfo() {
    try {
      return new PageSizeInfo((int) Os.sysconf(OsConstants._SC_PAGE_SIZE));
    } catch (Throwable t) {
      return new PageSizeInfo(null);
    }
  }

  public PageSize getPageSize() {
    Integer bytes = getPageSizeInfo().getBytes();
    if (bytes == null) {
      return PageSize.UNKNOWN;
    }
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
