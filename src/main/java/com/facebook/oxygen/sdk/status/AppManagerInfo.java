/*
 * An immutable snapshot of the installed app manager. It combines package state, the origin and
 * install-space types from PreloadSdkInfo, which known signing key it carries, and its version
 * numbers. supportsFeature compares the sdk version that introduced a feature with sdkVersion, so
 * feature gates need no extra table.
 */
package com.facebook.oxygen.sdk.status;

import com.facebook.infer.annotation.Nullsafe;

/** What the installed app manager is: origin, install space, signer and versions. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AppManagerInfo {

  /** Which known key signed the app manager. */
  public enum AppManagerType {
    APP_MANAGER_OLD_SIGN,
    APP_MANAGER_NEW_SIGN,
    APP_MANAGER_UPDATE_ONLY_SIGN,
    APP_MANAGER_UNKNOWN_SIGN
  }

  public final String packageName;
  public final boolean enabled;
  public final PreloadSdkInfo.PackageOrigin origin;
  public final PreloadSdkInfo.PackageInstalledSpace installedSpace;
  public final AppManagerType type;
  public final int versionCode;
  public final String versionName;
  /**
   * The preload sdk version that supportsFeature compares against; it is separate from
   * versionCode.
   */
  public final int sdkVersion;
  public final int targetSdkVersion;

  public AppManagerInfo(
      String packageName,
      boolean enabled,
      PreloadSdkInfo.PackageOrigin origin,
      PreloadSdkInfo.PackageInstalledSpace installedSpace,
      AppManagerType type,
      int versionCode,
      String versionName,
      int sdkVersion,
      int targetSdkVersion) {
    this.packageName = packageName;
    this.enabled = enabled;
    this.origin = origin;
    this.installedSpace = installedSpace;
    this.type = type;
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.sdkVersion = sdkVersion;
    this.targetSdkVersion = targetSdkVersion;
  }

  /** Features are numbered by the sdk version that brought them. */
  public boolean supportsFeature(int feature) {
    // The check is inclusive: with sdkVersion 4, feature 4 is supported and feature 5 is not.
    return sdkVersion >= feature;
  }
}
