/*
 * Looks up the app manager package with its signatures and metadata, then assembles an
 * AppManagerInfo: enabled state and target SDK come from applicationInfo, origin and installed
 * space from PackageClassifier, a type from matching its signing signature against known ones, and
 * an SDK version from SdkVersionChecks. It returns null when the package is not found or has no
 * applicationInfo, so every caller must check for null.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.constants.AppManagerPackage;
import com.facebook.oxygen.sdk.constants.AppManagerSignatures;
import com.facebook.oxygen.sdk.status.AppManagerInfo;
import com.facebook.oxygen.sdk.status.PreloadSdkInfo;
import com.facebook.oxygen.sdk.util.pkg.version.SdkVersionChecks;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AppManagerReader {

  private final PackageManager packageManager;

  public AppManagerReader(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

  public AppManagerInfo readAppManagerInfo() {
    PackageInfo sdkPackageInfo;

    try {
      sdkPackageInfo =
          packageManager.getPackageInfo(
              AppManagerPackage.PACKAGE_NAME,
              PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ex) {
      // A package that is not installed is reported as null instead of propagating the exception.
      return null;
    }

    // Checked before classification because PackageClassifier.getPackageOrigin requires a non-null
    // applicationInfo, and the constructor call below reads its enabled and targetSdkVersion
    // fields.
    if (sdkPackageInfo.applicationInfo == null) {
      return null;
    }

    PreloadSdkInfo.PackageOrigin origin = PackageClassifier.getPackageOrigin(sdkPackageInfo);
    PreloadSdkInfo.PackageInstalledSpace space =
        PackageClassifier.getInstalledSpace(sdkPackageInfo);
    AppManagerInfo.AppManagerType type = getAppManagerType(sdkPackageInfo);
    int sdkVersion = getPackageVersion(sdkPackageInfo);

    return new AppManagerInfo(
        sdkPackageInfo.packageName,
        sdkPackageInfo.applicationInfo.enabled,
        origin,
        space,
        type,
        sdkPackageInfo.versionCode,
        sdkPackageInfo.versionName,
        sdkVersion,
        sdkPackageInfo.applicationInfo.targetSdkVersion);
  }

  AppManagerInfo.AppManagerType getAppManagerType(PackageInfo packageInfo) {
    // Only a package with exactly one signature is matched; a null array, zero signatures or
    // several all count as unknown.
    if (packageInfo.signatures == null || packageInfo.signatures.length != 1) {
      return AppManagerInfo.AppManagerType.APP_MANAGER_UNKNOWN_SIGN;
    }

    final Signature signature = packageInfo.signatures[0];
    // Signature.equals compares the raw signature bytes, so any key other than the three known
    // ones falls through to the unknown type.
    if (AppManagerSignatures.OLD_SIGNATURE.equals(signature)) {
      return AppManagerInfo.AppManagerType.APP_MANAGER_OLD_SIGN;
    } else if (AppManagerSignatures.NEW_SIGNATURE.equals(signature)) {
      return AppManagerInfo.AppManagerType.APP_MANAGER_NEW_SIGN;
    } else if (AppManagerSignatures.UPDATE_ONLY_SIGNATURE.equals(signature)) {
      return AppManagerInfo.AppManagerType.APP_MANAGER_UPDATE_ONLY_SIGN;
    }

    return AppManagerInfo.AppManagerType.APP_MANAGER_UNKNOWN_SIGN;
  }

  int getPackageVersion(PackageInfo packageInfo) {
    return SdkVersionChecks.getSdkVersion(packageInfo);
  }
}
