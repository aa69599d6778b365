/*
 * Authorizes the app behind the current binder call by its uid. Every package sharing that uid is
 * tried, and each of its certificates is looked up in the multimap as a (signature, package name)
 * pair. The first pair found marks the verifier TRUSTED; otherwise it is marked UNTRUSTED and
 * verify() throws.
 */
package com.facebook.oxygen.common.signature;

import android.content.pm.Signature;
import android.os.Binder;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.SetMultimap;

/**
 * Verifies the app behind the current binder call: one of its packages must be signed with a
 * signature that the map lists for that package name. The outcome of the last verify() is kept as
 * the state.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SignatureVerifier {

  /** Outcome of the last verification. */
  public enum State {
    /** verify() has not run. */
    UNCHECKED,
    /** The caller carries a trusted signature for its package name. */
    TRUSTED,
    /** The caller carries no trusted signature for any of its package names. */
    UNTRUSTED
  }

  /**
   * Keyed by certificate, so one certificate can be trusted for several package names and one
   * package can accept several certificates.
   */
  private final SetMultimap<Signature, String> trustedPackages;
  private final PackageSignatureReader reader;
  /**
   * Volatile so that getState() on another thread sees the outcome of the latest verify().
   */
  private volatile State state = State.UNCHECKED;

  public SignatureVerifier(
      SetMultimap<Signature, String> trustedPackages, PackageSignatureReader reader) {
    this.trustedPackages = trustedPackages;
    this.reader = reader;
  }

  /** @throws SecurityException if the calling app is not trusted. */
  public void verify() {
    // Must be read while the incoming binder call is being handled; outside a call it returns this
    // process's own uid.
    int uid = Binder.getCallingUid();
    for (String packageName : reader.getPackagesForUid(uid)) {
      for (Signature signature : reader.getSignatures(packageName)) {
        // Both halves must match: a trusted certificate on a package name it is not paired with
        // does not count.
        if (trustedPackages.containsEntry(signature, packageName)) {
          state = State.TRUSTED;
          return;
        }
      }
    }
    // Recorded before the throw, so getState() still reports the failure after the exception is
    // caught.
    state = State.UNTRUSTED;
    throw new SecurityException("Caller uid " + uid + " is not signed with a trusted signature");
  }

  public State getState() {
    return state;
  }
}
