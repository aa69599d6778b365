/*
 * Reads the integer sdk version from a package's application meta-data, falling back to 0 wherever
 * a level is missing.
 */
package com.facebook.oxygen.sdk.util.pkg.version;

import android.content.pm.PackageInfo;
import android.os.Bundle;

/** Reads the preload sdk version a package declares in its manifest meta-data. */
public final class SdkVersionChecks {
  /** Meta-data key under which a package declares the sdk version it implements. */
  public static final String SDK_VERSION_META_DATA = "com.facebook.oxygen.sdk.version";

  /** Returns 0 when the package info carries no meta-data or no version (read with GET_META_DATA). */
  public static int getSdkVersion(PackageInfo packageInfo) {
    // A PackageInfo can lack applicationInfo, so that is checked before metaData is reached.
    if (packageInfo.applicationInfo == null) {
      return 0;
    }
    Bundle metaData = packageInfo.applicationInfo.metaData;
    // getInt also returns the default 0 when the key holds a value that is not an integer.
    return metaData == null ? 0 : metaData.getInt(SDK_VERSION_META_DATA, 0);
  }

  private SdkVersionChecks() {}
}
