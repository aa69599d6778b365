/*
 * Builds and holds an app's identity from PackageManager data. from hashes each signing
 * certificate of a PackageInfo, and forPackage reads one package through PackageIdentityReader.
 * forUid lists every package that shares a user id, but takes signatures from the first package
 * only. The getters expose unmodifiable lists, plus single-value getters for the first entry.
 */
package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Who an app is: its package names (several when packages share a user id), its signing
 * certificate hashes in signing order, and its associated domain, if known.
 */
public final class TrustedAppIdentity {
  private final List<String> packageNames;
  private final List<AppSignatureHash> signatureHashes;
  private final String domain;

  TrustedAppIdentity(List<String> packageNames, List<AppSignatureHash> signatureHashes, String domain) {
    // The lists are wrapped, not copied, and such a view reflects later changes to the list passed
    // in, so callers pass lists they no longer change.
    this.packageNames = Collections.unmodifiableList(packageNames);
    this.signatureHashes = Collections.unmodifiableList(signatureHashes);
    this.domain = domain;
  }

  @SuppressWarnings("deprecation")
  public static TrustedAppIdentity from(PackageInfo info) {
    List<AppSignatureHash> hashes = new ArrayList<>();
    // A null signatures array gives an identity with no hashes, and forSignatures refuses such an
    // identity.
    if (info.signatures != null) {
      for (Signature signature : info.signatures) {
        hashes.add(AppSignatureHash.fromSha256(sha256(signature.toByteArray())));
      }
    }
    // Holds the one package name and no domain.
    return new TrustedAppIdentity(Collections.singletonList(info.packageName), hashes, null);
  }

  public static TrustedAppIdentity forPackage(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    return from(PackageIdentityReader.read(context, packageName));
  }

  /** The identity of the app behind a user id; null when no package has that id. */
  static TrustedAppIdentity forUid(Context context, int uid) {
    PackageManager pm = context.getPackageManager();
    String[] packages = pm.getPackagesForUid(uid);
    if (packages == null || packages.length == 0) {
      return null;
    }
    try {
      // Signatures come from packages[0] alone, and the other packages are kept by name only. If
      // that first package cannot be read, the whole identity is null.
      TrustedAppIdentity first = forPackage(context, packages[0]);
      List<String> names = new ArrayList<>();
      Collections.addAll(names, packages);
      // All names are kept with packages[0] as the first entry, so getPackageName matches the
      // package whose signatures are kept.
      return new TrustedAppIdentity(names, first.signatureHashes, null);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  private static byte[] sha256(byte[] data) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(data);
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this is not expected on a working runtime.
      throw new IllegalStateException(e);
    }
  }

  public List<String> getPackageNames() {
    return packageNames;
  }

  /** The first package name, or null when there is none. */
  public String getPackageName() {
    return packageNames.isEmpty() ? null : packageNames.get(0);
  }

  public List<AppSignatureHash> getSignatureHashes() {
    return signatureHashes;
  }

  /** The hash of the first signing certificate, or null when the app has none. */
  public AppSignatureHash getSignatureHash() {
    return signatureHashes.isEmpty() ? null : signatureHashes.get(0);
  }

  public String getDomain() {
    return domain;
  }

  @Override
  public String toString() {
    return "TrustedAppIdentity{packages=" + packageNames + ", signatures=" + signatureHashes
        + ", domain=" + domain + "}";
  }
}
