/*
 * Reads the version name, version code and debuggable flag once per process and caches them in a
 * volatile singleton. Every later getInstance call returns that first result, whatever context it
 * passes. The getters only return the cached values.
 */
package com.facebook.rti.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The running app's version, read once from the package manager. */
public final class AppBuildInfo implements BuildEnvironment {
  private static volatile AppBuildInfo instance;

  private final String versionName;
  private final long versionCode;
  private final boolean debuggable;

  private AppBuildInfo(String versionName, long versionCode, boolean debuggable) {
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.debuggable = debuggable;
  }

  public static AppBuildInfo getInstance(Context context) {
    // Double-checked locking: the volatile read skips the lock once the value is set, and the
    // second read inside the lock stops two threads from both reading package info.
    AppBuildInfo info = instance;
    if (info == null) {
      synchronized (AppBuildInfo.class) {
        info = instance;
        if (info == null) {
          info = read(context);
          instance = info;
        }
      }
    }
    return info;
  }

  private static AppBuildInfo read(Context context) {
    boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return new AppBuildInfo(
          packageInfo.versionName == null ? "" : packageInfo.versionName,
          packageInfo.getLongVersionCode(),
          debuggable);
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, name and code fall back to empty and 0, while the debuggable
      // flag is still kept.
      return new AppBuildInfo("", 0, debuggable);
    }
  }

  public String getVersionName() {
    return versionName;
  }

  public long getVersionCode() {
    return versionCode;
  }

  /** The build number is the version code. */
  public String getBuildNumber() {
    // For example, a version code of 4200 gives the build number "4200".
    return String.valueOf(versionCode);
  }

  @Override
  public boolean isDebugBuild() {
    return debuggable;
  }

  /** A debuggable build is an internal (corporate-signed) one. */
  public boolean isCorporateSigned() {
    return debuggable;
  }
}
