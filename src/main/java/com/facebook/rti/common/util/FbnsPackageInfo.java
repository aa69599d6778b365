/*
 * Immutable pairing of a PackageStatus with a PackageInfo, held in public final fields. The
 * constructor accepts any packageInfo, including null.
 */
package com.facebook.rti.common.util;

import android.content.pm.PackageInfo;

/** A package as the push service sees it: its install and trust state, and its info if installed. */
public final class FbnsPackageInfo {
  public enum PackageStatus {
    NOT_INSTALLED,
    DISABLED,
    UNSUPPORTED,
    NOT_TRUSTED,
    TRUSTED
  }

  public final PackageStatus status;
  public final PackageInfo packageInfo;

  public FbnsPackageInfo(PackageStatus status, PackageInfo packageInfo) {
    this.status = status;
    this.packageInfo = packageInfo;
  }
}
