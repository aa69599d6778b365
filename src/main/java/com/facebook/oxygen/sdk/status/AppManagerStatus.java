/*
 * Answers questions about the installed app manager package by delegating to an AppManagerReader
 * built on the given PackageManager. Nothing is cached: each getAppManagerInfo or supportsFeature
 * call queries the package manager again, and getAppManagerInfo returns null when the package is
 * missing.
 */
package com.facebook.oxygen.sdk.status;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.status.internal.AppManagerReader;
import com.facebook.oxygen.sdk.status.internal.PackageContext;
import com.facebook.oxygen.sdk.status.internal.PackageQuery;
import com.facebook.oxygen.sdk.status.internal.SdkInfoSorter;
import com.facebook.oxygen.sdk.status.internal.VersionedPackageHolder;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AppManagerStatus {
  private final PackageQuery packageQuery;
  private final VersionedPackageHolder versionInfo;
  private final AppManagerReader appManagerReader;
  private final PackageContext packageContext;
  private final SdkInfoSorter sdkSorter;

  public AppManagerStatus(Context context, PackageManager packageManager) {
    this.packageQuery = new PackageQuery(packageManager);
    this.versionInfo = new VersionedPackageHolder(packageManager);
    this.appManagerReader = new AppManagerReader(packageManager);
    this.packageContext = new PackageContext(context, packageManager);
    this.sdkSorter = new SdkInfoSorter(packageManager);
  }

  public AppManagerInfo getAppManagerInfo() {
    return appManagerReader.readAppManagerInfo();
  }

  /**
   * False covers both an absent app manager and one that lacks the feature, so callers cannot tell
   * those two cases apart from this result.
   */
  public boolean supportsFeature(int feature) {
    AppManagerInfo appManagerInfo = getAppManagerInfo();
    if (appManagerInfo != null) {
      return appManagerInfo.supportsFeature(feature);
    }
    return false;
  }
}
