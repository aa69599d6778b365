/*
 * Checks one fixed package against a set of accepted certificates, reading the installed
 * certificates through PackageSignatureReader. verify() returns at the first installed certificate
 * found in the set. An uninstalled package yields no certificates, so verify() always throws for
 * it.
 */
package com.facebook.oxygen.common.signature;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Set;

/** Verifies that one installed package is signed with one of the expected signatures. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageVerifier {
  private final String packageName;
  private final Set<Signature> signatures;
  private final PackageSignatureReader reader;

  public PackageVerifier(String packageName, Set<Signature> signatures, PackageManager pm) {
    this.packageName = packageName;
    this.signatures = signatures;
    this.reader = new PackageSignatureReader(pm);
  }

  /** @throws SecurityException if the package is missing or carries none of the signatures. */
  public void verify() {
    // Set membership relies on Signature equality, which compares the certificate bytes.
    for (Signature signature : reader.getSignatures(packageName)) {
      if (signatures.contains(signature)) {
        return;
      }
    }
    throw new SecurityException(packageName + " is not signed with an expected signature");
  }
}
