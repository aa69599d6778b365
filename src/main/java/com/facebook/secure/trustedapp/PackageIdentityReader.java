/*
 * Looks up a package's PackageInfo together with its signing certificates, for TrustedAppIdentity
 * to hash. An unknown package name throws NameNotFoundException to the caller.
 */
package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Reads what identifies an installed package: its name and signing certificates. */
public final class PackageIdentityReader {
  private PackageIdentityReader() {}

  @SuppressWarnings("deprecation")
  public static PackageInfo read(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
  }
}
