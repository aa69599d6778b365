/*
 * Sorts an app into one of five statuses for the push service. It fetches the package info through
 * a GracefulSystemMethodHelper, then hashes each signing certificate with SHA-256 and matches the
 * hash against the config's set. Each check returns as soon as it decides the status, and every
 * status except not-installed carries the PackageInfo.
 */
package com.facebook.rti.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/** Classifies a package for the push service by install state and signing certificate. */
public final class PackageInfoUtil {
  private PackageInfoUtil() {}

  /**
   * NOT_INSTALLED when the lookup finds nothing, DISABLED when the app is disabled, UNSUPPORTED
   * when it carries no signature to check, TRUSTED when a signing certificate is one of the FBNS
   * config's, NOT_TRUSTED otherwise.
   */
  public static FbnsPackageInfo getFbnsPackageInfo(
      Context context, String packageName, int flags, GracefulSystemMethodHelper helper) {
    // The caller's flags must ask the platform for signatures; without that, Android leaves
    // signatures null and the result is UNSUPPORTED.
    PackageInfo info = helper.getPackageInfo(context, packageName, flags);
    if (info == null) {
      return new FbnsPackageInfo(FbnsPackageInfo.PackageStatus.NOT_INSTALLED, null);
    }
    // A null applicationInfo skips this check, so that package goes on to the signature test.
    if (info.applicationInfo != null && !info.applicationInfo.enabled) {
      return new FbnsPackageInfo(FbnsPackageInfo.PackageStatus.DISABLED, info);
    }
    @SuppressWarnings("deprecation")
    Signature[] signatures = info.signatures;
    if (signatures == null || signatures.length == 0) {
      return new FbnsPackageInfo(FbnsPackageInfo.PackageStatus.UNSUPPORTED, info);
    }
    Set<String> trusted = FbnsConfig.getInstance().getSignatureHashes(true);
    // One matching certificate is enough: with several signers, any one of them makes the package
    // trusted.
    for (Signature signature : signatures) {
      if (trusted.contains(AppSignatureHash.fromSha256(sha256(signature.toByteArray())).getHash())) {
        return new FbnsPackageInfo(FbnsPackageInfo.PackageStatus.TRUSTED, info);
      }
    }
    return new FbnsPackageInfo(FbnsPackageInfo.PackageStatus.NOT_TRUSTED, info);
  }

  private static byte[] sha256(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
