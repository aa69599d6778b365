/*
 * Classifies a package from its ApplicationInfo: origin from the system flags, and installed space
 * from the user-id segment of its data directory path.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.status.PreloadSdkInfo;
import com.google.common.base.Preconditions;

@Nullsafe(Nullsafe.Mode.LOCAL)
class PackageClassifier {
  public static PreloadSdkInfo.PackageOrigin getPackageOrigin(PackageInfo packageInfo) {
    // checkNotNull throws NullPointerException when applicationInfo is absent; AppManagerReader
    // rules that out before calling.
    int flags = Preconditions.checkNotNull(packageInfo.applicationInfo).flags;
    boolean isSystem = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    boolean isUpdatedSystemApp = (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    // An updated system app also counts as preloaded, so a preinstalled package that has since
    // been updated still reads PRELOADED.
    if (isSystem || isUpdatedSystemApp) {
      return PreloadSdkInfo.PackageOrigin.PRELOADED;
    }
    return PreloadSdkInfo.PackageOrigin.SIDELOADED;
  }

  public static PreloadSdkInfo.PackageInstalledSpace getInstalledSpace(PackageInfo packageInfo) {
    if (packageInfo.applicationInfo == null || packageInfo.applicationInfo.dataDir == null) {
      return PreloadSdkInfo.PackageInstalledSpace.UNKNOWN;
    }

    // The user id in the data directory path tells which space the package lives in.
    if (packageInfo.applicationInfo.dataDir.contains("/0/")) {
      // For example /data/user/0/pkg matches here, /data/user/10/pkg maps to PRIVATE_SPACE, and
      // /data/user/11/pkg falls through to UNKNOWN; "/0/" is tested first, so a path containing
      // both segments reads STANDARD.
      return PreloadSdkInfo.PackageInstalledSpace.STANDARD;
    } else if (packageInfo.applicationInfo.dataDir.contains("/10/")) {
      return PreloadSdkInfo.PackageInstalledSpace.PRIVATE_SPACE;
    }
    return PreloadSdkInfo.PackageInstalledSpace.UNKNOWN;
  }
}
