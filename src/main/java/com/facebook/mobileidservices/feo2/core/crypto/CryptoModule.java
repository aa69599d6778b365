/*
 * Static factories that build the crypto objects for dependency injection. SecureRandomProvider is
 * made directly, HybridEncrypter wraps the provider bound under SECURE_RANDOM_PROVIDER_ID, and
 * EnvelopeBuilder wraps the KeyEncapsulator bound under KEY_ENCAPSULATOR_ID. The public provide
 * methods ignore their id, context and object arguments and delegate to the package-private create
 * methods, so each call yields a new instance.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class CryptoModule {

  public static final SecureRandomProvider provideSecureRandomProvider(
      final int intId,
      InjectionContext injectionContext,
      Object obj) {
    return createSecureRandomProvider();
  }

  public static final HybridEncrypter provideHybridEncrypter(
      final int intId,
      InjectionContext injectionContext,
      Object obj) {
    return createHybridEncrypter();
  }

  public static final EnvelopeBuilder provideMessageBuilder(
      final int intId,
      InjectionContext injectionContext,
      Object obj) {
    return createMessageBuilder();
  }

  static SecureRandomProvider createSecureRandomProvider()
  {
    return new SecureRandomProvider();
  }

  static HybridEncrypter createHybridEncrypter() {
    // The cast requires the binding to hold a SecureRandomProvider; any other type fails with
    // ClassCastException.
    final SecureRandomProvider randomProvider =
        (SecureRandomProvider) InjectorRegistry.getById(BindingIds.SECURE_RANDOM_PROVIDER_ID);
    return new HybridEncrypter(randomProvider);
  }

  static EnvelopeBuilder createMessageBuilder() {
    // Same cast rule: the binding must implement KeyEncapsulator.
    final KeyEncapsulator encapsulator = (KeyEncapsulator)Ultralight.get(BindingIds.KEY_ENCAPSULATOR_ID);
    return new EnvelopeBuilder(encapsulator);
  }
}
