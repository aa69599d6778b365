/*
 * Compares the app manager's declared sdk version with a required minimum, reading the version
 * through the same-named helper in the pkg.version package.
 */
package com.facebook.oxygen.sdk.common.util.version;

import android.content.pm.PackageManager;

import com.facebook.oxygen.sdk.constants.AppManagerPackage;

/** Version checks against the installed app manager, which serves the first-party providers. */
public final class SdkVersionChecks {
  /** True when the app manager is installed and declares at least {@code minVersion}. */
  public static boolean isVersionSupported(PackageManager packageManager, int minVersion) {
    try {
      // GET_META_DATA is needed to fill the meta-data bundle; without it the helper would read 0.
      // Example: a declared version of 5 with minVersion 3 gives true.
      return com.facebook.oxygen.sdk.util.pkg.version.SdkVersionChecks.getSdkVersion(
              packageManager.getPackageInfo(
                  AppManagerPackage.PACKAGE_NAME, PackageManager.GET_META_DATA))
          >= minVersion;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private SdkVersionChecks() {}
}
