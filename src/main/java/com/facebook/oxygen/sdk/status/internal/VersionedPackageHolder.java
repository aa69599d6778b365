/*
 * Stores a PackageManager and a fixed integer versionCode constant in final fields; the class has
 * no methods that read either.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class VersionedPackageHolder {

  private final PackageManager packageManager;
  private final int versionCode = 100030380;

  public VersionedPackageHolder(PackageManager packageManager) {
    this.packageManager = packageManager;
  }
}
