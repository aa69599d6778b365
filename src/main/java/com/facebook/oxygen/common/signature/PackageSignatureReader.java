/*
 * Wraps two PackageManager lookups so callers never get null: the packages that share a uid, and
 * the signing certificates of one package. Both results come back as empty arrays instead of null,
 * so the verifiers can loop over them directly and treat an empty result as no match.
 */
package com.facebook.oxygen.common.signature;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.infer.annotation.Nullsafe;

/** Reads the packages of a user id and the signing certificates of an installed package. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageSignatureReader {
  /**
   * A single zero-length array that is returned for every empty result; having no elements, it can
   * be shared.
   */
  private static final Signature[] NONE = new Signature[0];

  private final PackageManager packageManager;

  public PackageSignatureReader(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

  /** The packages that run under uid; empty when the system knows none. */
  public String[] getPackagesForUid(int uid) {
    String[] packages = packageManager.getPackagesForUid(uid);
    return packages == null ? new String[0] : packages;
  }

  /** The signing certificates of packageName; empty when it is not installed or has none. */
  @SuppressWarnings("deprecation")
  public Signature[] getSignatures(String packageName) {
    try {
      PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      return info.signatures == null ? NONE : info.signatures;
    } catch (PackageManager.NameNotFoundException e) {
      // A package that is not installed returns the same empty array as one that has no
      // certificates, so callers cannot tell the two apart.
      return NONE;
    }
  }
}
