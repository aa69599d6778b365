/*
 * Supplies trust bindings to the Ultralight injector. Each provide method ignores its arguments
 * and calls a build helper, and the helper fetches its dependencies by binding id. The guard
 * factory needs the logger bridge binding, and the bridge needs the app logger binding.
 */
package com.facebook.mobileidservices.feo2.core.trust;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.mobileidservices.feo2.support.TimeBudget;

/** Provides the trust bindings. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class TrustModule {
  public static final SecureLoggerBridge provideLoggerBridge(
      int unused, InjectionContext context, Object arg) {
    return buildLoggerBridge();
  }

  public static final TrustedCallerGuard.GuardFactory provideGuardFactory(
      int unused, InjectionContext context, Object arg) {
    return buildGuardFactory();
  }

  /**
   * Every guard this factory creates shares the same time budget and logger bridge.
   */
  static TrustedCallerGuard.GuardFactory buildGuardFactory() {
    TimeBudget trustConfig = Ultralight.get(BindingIds.TIME_BUDGET);
    SecureLoggerBridge logger = Ultralight.get(BindingIds.SECURE_LOGGER_BRIDGE);
    return new TrustedCallerGuard.GuardFactory(logger, trustConfig);
  }

  static SecureLoggerBridge buildLoggerBridge() {
    FeO2Logger appLogger = Ultralight.get(BindingIds.FEO2_LOGGER);
    return new SecureLoggerBridge(appLogger);
  }
}
