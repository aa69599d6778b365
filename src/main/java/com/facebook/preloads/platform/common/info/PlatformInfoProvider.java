/*
 * Reports this app's own version code and name by asking the package manager for its own package
 * on every call; nothing is cached.
 */
package com.facebook.preloads.platform.common.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;

/** The running app's version, as logged with its events. */
public class PlatformInfoProvider {

  /** Version code and name of the installed app. */
  public static final class PlatformInfo {
    public final long versionCode;
    public final String versionName;

    PlatformInfo(long versionCode, String versionName) {
      this.versionCode = versionCode;
      this.versionName = versionName;
    }
  }

  /**
   * Ignores its arguments and returns a fresh instance.
   */
  public static final PlatformInfoProvider create(int id, InjectionContext context, Object opaque) {
    return new PlatformInfoProvider();
  }

  /** Read from the package manager on each call; -1 and "unknown" when the package can't be read. */
  public PlatformInfo getPlatformInfo() {
    try {
      // Flags 0 asks only for the basic package fields, which already hold both version values;
      // for example code 120 and name "1.2" give PlatformInfo(120, "1.2").
      PackageInfo info =
          AppContextProvider.getApplication()
              .getPackageManager()
              .getPackageInfo(AppContextProvider.getApplication().getPackageName(), 0);
      return new PlatformInfo(info.getLongVersionCode(), info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      return new PlatformInfo(-1, "unknown");
    }
  }
}
