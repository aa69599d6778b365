/*
 * Wraps a TrustedAppChecker with an optional trust-domain filter and is built only through
 * Builder. isTrusted() applies that filter, then asks the checker. isTrustedIntent() first finds
 * the sending package with SecureContextHelper and turns any lookup failure into untrusted.
 */
package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.rti.common.fbnssecureintent.SecureContextHelper;

/**
 * Checks the app on the other side of a cross-process exchange against a trusted-app verifier. An
 * incoming intent names its sender by its auth bundle: a PendingIntent the sender made, whose
 * creator the system vouches for. With the domain check on, an identity that names a trust domain
 * must name this verifier's.
 */
public final class CrossProcessSignatureVerifier {
  private final TrustedAppChecker verifier;
  private final String domain;
  /**
   * Off unless the builder's enableDomainCheck() ran.
   */
  private final boolean domainCheck;

  private CrossProcessSignatureVerifier(
      TrustedAppChecker verifier, String domain, boolean domainCheck) {
    this.verifier = verifier;
    this.domain = domain;
    this.domainCheck = domainCheck;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isTrusted(Context context, TrustedAppIdentity identity) {
    // Only an identity that names a different domain is refused. With domain d2, an identity of d1
    // fails without asking the checker, and one with no domain goes on. If this verifier has no
    // domain, any identity naming one fails.
    if (domainCheck && identity.getDomain() != null && !identity.getDomain().equals(domain)) {
      return false;
    }
    return verifier.isTrusted(identity, context);
  }

  /** Whether the sender of the intent is trusted; an intent that does not name its sender is not. */
  public boolean isTrustedIntent(Context context, Intent intent) {
    String sender;
    try {
      sender = new SecureContextHelper.Builder().setContext(context).build().getSenderPackage(intent);
    } catch (RuntimeException e) {
      return false;
    }
    try {
      return sender != null && isTrusted(context, TrustedAppIdentity.forPackage(context, sender));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static final class Builder {
    private TrustedAppChecker verifier;
    private String domain;
    private boolean domainCheck;

    public Builder setTrustedAppVerifier(TrustedAppChecker verifier) {
      this.verifier = verifier;
      return this;
    }

    public Builder setDomain(String domain) {
      this.domain = domain;
      return this;
    }

    public Builder enableDomainCheck() {
      this.domainCheck = true;
      return this;
    }

    public CrossProcessSignatureVerifier build() {
      // Only the checker is required; the domain may stay null.
      if (verifier == null) {
        throw new IllegalStateException("A trusted app verifier is required");
      }
      return new CrossProcessSignatureVerifier(verifier, domain, domainCheck);
    }
  }
}
