package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks another app's identity against a trusted-app verifier: by its signing certificates and,
 * with the domain check on, by its trust domain (an identity that states a domain must state this
 * one). An intent is trusted when the app it is addressed to is.
 */
public final class CrossProcessSignatureVerifier {
  private final TrustedAppChecker verifier;
  private final String domain;
  private final boolean domainCheck;

  private CrossProcessSignatureVerifier(TrustedAppChecker verifier, String domain, boolean domainCheck) {
    this.verifier = verifier;
    this.domain = domain;
    this.domainCheck = domainCheck;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean isTrusted(Context context, TrustedAppIdentity identity) {
    if (domainCheck && identity.getDomain() != null && !identity.getDomain().equals(domain)) {
      return false;
    }
    return verifier.isTrusted(identity, context);
  }

  /** Whether the app the intent is addressed to is trusted; an intent without a target is not. */
  public boolean isTrustedIntent(Context context, Intent intent) {
    String packageName =
        intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    if (packageName == null) {
      return false;
    }
    try {
      return isTrusted(context, TrustedAppIdentity.forPackage(context, packageName));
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
      if (verifier == null) {
        throw new IllegalStateException("A trusted app verifier is required");
      }
      return new CrossProcessSignatureVerifier(verifier, domain, domainCheck);
    }
  }
}
