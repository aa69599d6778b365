/*
 * Supplies the server key provider binding. The provide method ignores its injector arguments, and
 * each call builds a new default provider that has no dependencies.
 */
package com.facebook.mobileidservices.feo2.core.trust.keys;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.mobileidservices.feo2.core.trust.ServerKeyProvider;

/** Provides the server key provider binding. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ProviderModule {

  public static final ServerKeyProvider provideServerKeyProvider(
      int unused, InjectionContext context, Object arg) {
    return buildServerKeyProvider();
  }

  static ServerKeyProvider buildServerKeyProvider() {
    return new DefaultServerKeyProvider();
  }
}
