/*
 * Holds a helper, an intent and a domain, set either directly or through Builder. Each call to
 * isValid() builds a new SignatureVerifiedIntent from them and asks it.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.Intent;

/**
 * Checks that an incoming intent comes from a trusted app for the given auth domain (the signature
 * check of {@link SignatureVerifiedIntent}, with the domain check on). A null intent is not valid.
 */
public class IntentAuthChecker {
  private final SecureContextHelper helper;
  private final Intent intent;
  private final String domain;

  public IntentAuthChecker(SecureContextHelper helper, Intent intent, String domain) {
    this.helper = helper;
    this.intent = intent;
    this.domain = domain;
  }

  public boolean isValid() {
    // The null check comes first, so a missing intent returns false without reaching
    // SignatureVerifiedIntent.
    return intent != null && new SignatureVerifiedIntent(helper, intent, domain).isSecure();
  }

  public static final class Builder {
    private SecureContextHelper helper;
    private Intent intent;
    private String domain;

    public Builder setSecurityContext(SecureContextHelper helper) {
      this.helper = helper;
      return this;
    }

    public Builder setIntent(Intent intent) {
      this.intent = intent;
      return this;
    }

    public Builder setDomain(String domain) {
      this.domain = domain;
      return this;
    }

    /**
     * No field is checked here: unset fields reach the checker as null, and a null intent makes
     * isValid() false.
     */
    public IntentAuthChecker build() {
      return new IntentAuthChecker(helper, intent, domain);
    }
  }
}
