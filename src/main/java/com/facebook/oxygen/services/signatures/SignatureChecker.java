/*
 * Verifies package signatures with two checks that share one PackageManager. A PackageVerifier
 * checks the verified package against a set of three accepted signatures. A SignatureVerifier maps
 * those same three signatures to the signed package. verifySignatures runs both checks in that
 * order, and the resulting state is read from the signature verifier.
 */
package com.facebook.oxygen.services.signatures;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.signature.PackageSignatureReader;
import com.facebook.oxygen.common.signature.PackageVerifier;
import com.facebook.oxygen.common.signature.SignatureVerifier;
import com.facebook.oxygen.sdk.config.PackageNames;
import com.facebook.oxygen.sdk.signing.SignatureSelector;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import java.util.Set;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class SignatureChecker {

  private final PackageVerifier packageVerifier;
  private final SignatureVerifier signatureVerifier;

  public static final SignatureChecker create(
      int i, InjectionContext o, Object o2) {
    return new SignatureChecker();
  }

  /**
   * Each of the three signatures maps to the same package name; a HashMultimap stores a repeated
   * signature-package pair only once.
   */
  private static SetMultimap<Signature, String> createSignatureMap() {
    HashMultimap<Signature, String> map = HashMultimap.create();
    map.put(
        SignatureSelector.oxygenSignature,
        PackageNames.SIGNED_PACKAGE);
    map.put(
        SignatureSelector.androidSignature,
        PackageNames.SIGNED_PACKAGE);
    map.put(
        SignatureSelector.oxygenUpdateOnlySignature,
        PackageNames.SIGNED_PACKAGE);
    return map;
  }

  /**
   * The same three signatures as the map, as an immutable set; ImmutableSet.of keeps one copy of
   * any duplicate.
   */
  private static Set<Signature> createSignatureSet() {
    return ImmutableSet.of(
        SignatureSelector.oxygenSignature,
        SignatureSelector.androidSignature,
        SignatureSelector.oxygenUpdateOnlySignature);
  }

  public SignatureChecker() {
    // One PackageManager from the registry is shared by both verifiers.
    PackageManager pm = InjectorRegistry.getById(BindingIds.PACKAGE_MANAGER);
    signatureVerifier = new SignatureVerifier(
        createSignatureMap(),
        new PackageSignatureReader(pm));
    packageVerifier = new PackageVerifier(
        PackageNames.VERIFIED_PACKAGE,
        createSignatureSet(),
        pm);
  }

  public void verifySignatures() {
    // The package check runs first; if it throws, the signature check does not run in this call.
    packageVerifier.verify();
    signatureVerifier.verify();
  }

  /**
   * Reflects only the SignatureVerifier; the PackageVerifier's outcome is not part of this state.
   */
  public SignatureVerifier.State getSignatureState() {
    return signatureVerifier.getState();
  }
}
