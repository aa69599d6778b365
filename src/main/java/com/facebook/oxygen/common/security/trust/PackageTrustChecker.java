/*
 * isTrusted asks PackageSignatureReader for a package's signatures by name. It returns true on the
 * first one found in a fixed set of three SignatureSelector signatures. create takes the
 * PackageManager from the injector.
 */
package com.facebook.oxygen.common.security.trust;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.signature.PackageSignatureReader;
import com.facebook.oxygen.sdk.signing.SignatureSelector;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/** Whether an installed package is signed with one of the app's trusted signatures. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageTrustChecker {
  private final PackageSignatureReader reader;
  /**
   * Signature.equals compares signature bytes, so matching is by content; ImmutableSet.of rejects
   * a null element, so all three fields must be set when an instance is made.
   */
  private final Set<Signature> trusted =
      ImmutableSet.of(
          SignatureSelector.oxygenSignature,
          SignatureSelector.androidSignature,
          SignatureSelector.oxygenUpdateOnlySignature);

  public static final PackageTrustChecker create(int id, InjectionContext context, Object opaque) {
    return new PackageTrustChecker(
        (PackageManager) InjectorRegistry.getById(BindingIds.PACKAGE_MANAGER));
  }

  public PackageTrustChecker(PackageManager packageManager) {
    this.reader = new PackageSignatureReader(packageManager);
  }

  /** The signatures are read again by package name: the given info may lack them. */
  public boolean isTrusted(PackageInfo packageInfo) {
    // No signatures gives false; one match among several signers is enough.
    for (Signature signature : reader.getSignatures(packageInfo.packageName)) {
      if (trusted.contains(signature)) {
        return true;
      }
    }
    return false;
  }
}
