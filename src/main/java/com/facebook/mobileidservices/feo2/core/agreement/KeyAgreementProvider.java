/*
 * Builds the X25519 key agreement for dependency injection. Each call creates a new
 * X25519KeyAgreement backed by the SecureRandomProvider registered under SECURE_RANDOM_PROVIDER.
 */
package com.facebook.mobileidservices.feo2.core.agreement;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class KeyAgreementProvider {
  /**
   * The index, injection context and extra object are ignored. Every call returns a fresh
   * instance, not a shared one.
   */
  public static final X25519KeyAgreement provideKeyAgreement(
      int i, InjectionContext injectionContext, Object o) {
    return createKeyAgreement();
  }

  static X25519KeyAgreement createKeyAgreement() {
    SecureRandomProvider keyProvider =
        (SecureRandomProvider) InjectorRegistry.getById(BindingIds.SECURE_RANDOM_PROVIDER);
    return new X25519KeyAgreement(keyProvider);
  }
}
