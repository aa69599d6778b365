/*
 * Forwards FeO2 log calls to the injected ErrorReporter, resolving the reporter from its provider
 * on every call. Info and debug calls map directly to the reporter's methods of the same name,
 * while error calls depend on whether a throwable was supplied.
 */
package com.facebook.oxygen.services.identity.feo2.modules;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class Feo2ErrorLogger implements FeO2Logger {

  /**
   * The provider is resolved lazily in each log method, so the reporter binding only needs to
   * exist by the time something is logged.
   */
  private final InjectProvider<ErrorReporter> errorLogger =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public static final Feo2ErrorLogger createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new Feo2ErrorLogger();
  }

  @Override
  public void logInfo(final String tag, final String message) {
    errorLogger.get().info(tag, message);
  }

  @Override
  public void logError(final String tag, final String message, final Throwable throwable) {
    // An error call without a throwable is logged through info() rather than error(), so it
    // reaches the reporter at info level.
    if (throwable != null) {
      errorLogger.get().error(tag, message, throwable);
    } else {
      errorLogger.get().info(tag, message);
    }
  }

  @Override
  public void logDebug(final String tag, final String message) {
    errorLogger.get().debug(tag, message);
  }
}
