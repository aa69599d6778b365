/*
 * Signature-based auth handle, registered under selector key 1 in ConfiguratorDefaults; trust
 * comes from the TrustedAppVerifier held by the FbnsConfig singleton rather than a package list.
 * isSecure checks an incoming intent with the domain set and domain checking on, while start()
 * checks the receiver package without a domain. isValid turns start's exception into false after
 * logging it. The builder's name becomes the domain, falling back to a fixed default.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;
import com.facebook.rti.common.fbnssecureintent.interfaces.FbnsIntentException;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;
import com.facebook.rti.common.guavalite.base.Objects3;
import com.facebook.secure.trustedapp.CrossProcessSignatureVerifier;
import com.facebook.secure.trustedapp.TrustedAppIdentity;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SignatureVerifiedIntent implements SecureIntentHandle {
  private final SecureContextHelper helper;
  private final Intent intent;
  private final String domain;

  public SignatureVerifiedIntent(SecureContextHelper helper, Intent intent, String domain) {
    this.helper = helper;
    this.intent = intent;
    // A null name from the builder falls back to "FBNS_DEFAULT_DOMAIN", the same string isValid
    // uses as its log tag.
    this.domain = domain != null ? domain : "FBNS_DEFAULT_DOMAIN";
  }

  @Override
  public boolean isSecure() {
    // Builds a new verifier on each call, with the domain set and domain checking enabled, and
    // asks whether the intent is trusted in the helper's context.
    return CrossProcessSignatureVerifier.builder()
        .setTrustedAppVerifier(FbnsConfig.getInstance().getTrustedAppVerifier())
        .setDomain(domain)
        .enableDomainCheck()
        .build()
        .isTrustedIntent(
            helper.getContext(),
            intent);
  }

  @Override
  public boolean isValid() {
    boolean result = false;
    try {
      start();
      result = true;
    } catch (FbnsIntentException e) {
      DebugLog.d("FBNS_DEFAULT_DOMAIN", "Error verifying signature", e);
    }

    return result;
  }

  @Override
  public void start() throws FbnsIntentException {
    String packageName = intent.getPackage();
    // Null and empty package names both fail here as PACKAGE_INVALID, before any context lookup.
    if (TextUtils.isEmpty(packageName)) {
      throw new FbnsIntentException(
          "Receiver package is null or empty", CrossPackageOperationResult.PACKAGE_INVALID);
    }

    Context context = helper.getContext();

    // A receiver that is this app itself passes with no signature check.
    if (packageName.equals(context.getPackageName())) {
      return;
    }

    // Unlike the verifier in isSecure, this one has no domain, so the receiver is judged by its
    // package identity alone.
    CrossProcessSignatureVerifier verifier =
        CrossProcessSignatureVerifier.builder()
            .setTrustedAppVerifier(FbnsConfig.getInstance().getTrustedAppVerifier())
            .build();

    try {
      boolean isSourceTrusted =
          verifier.isTrusted(context, TrustedAppIdentity.forPackage(context, packageName));
      if (!isSourceTrusted) {
        throw new FbnsIntentException(
            "Receiver package '" + packageName + "' is not trusted",
            CrossPackageOperationResult.PACKAGE_NOT_TRUSTED);
      }
    } catch (FbnsIntentException e) {
      // Rethrown as is so the PACKAGE_NOT_TRUSTED exception above is not rewrapped by the general
      // catch below.
      throw e;
    } catch (Exception e) {
      // Any other exception from the identity lookup or the verifier is reported as
      // PACKAGE_NOT_TRUSTED, keeping its message and cause.
      throw new FbnsIntentException(
          "Failed to verify receiver package '" + packageName + "': " + e.getMessage(),
          CrossPackageOperationResult.PACKAGE_NOT_TRUSTED,
          e);
    }
  }

  public static final class SignatureVerifiedIntentBuilder extends SecureIntentBuilder {
    @Override
    public SecureIntentBuilder setTarget(SecureIntentTarget target) {
      return withTarget(target);
    }

    @Override
    public SecureIntentBuilder setIntent(Intent intent) {
      return withIntent(intent);
    }

    @Override
    public SecureIntentBuilder setName(String name) {
      return withName(name);
    }

    public SignatureVerifiedIntentBuilder withTarget(SecureIntentTarget target) {
      super.setTarget(target);
      return this;
    }

    public SignatureVerifiedIntentBuilder withIntent(Intent intent) {
      super.setIntent(intent);
      return this;
    }

    public SignatureVerifiedIntentBuilder withName(String name) {
      super.setName(name);
      return this;
    }

    @Override
    public SecureIntentHandle build() {
      return buildVerified();
    }

    public SignatureVerifiedIntent buildVerified() {
      Objects3.checkNotNull(target);
      Objects3.checkNotNull(intent);
      // The target must be a SecureContextHelper or the cast throws; the name may be null, and the
      // constructor then supplies the default domain.
      return new SignatureVerifiedIntent((SecureContextHelper) target, intent, name);
    }
  }
}
