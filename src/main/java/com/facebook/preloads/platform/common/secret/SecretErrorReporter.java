/*
 * Reports each implicit string conversion of an exposed Secret to an ErrorReporter. Until
 * ErrorReporterProvider.initialize supplies a reporter, each conversion is kept as a Throwable
 * that records its call stack. Setting the reporter flushes these and sets the list to null, and
 * later conversions report directly. The volatile field allows a lock-free fast path once set. The
 * lock orders setting against buffering, so a conversion that races with setup is either buffered
 * before the flush or reported directly.
 */
package com.facebook.preloads.platform.common.secret;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.init.ForegroundInitializer;

import java.util.LinkedList;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SecretErrorReporter {
  static volatile ErrorReporter errorReporter = null;
  private static final Object lock = new Object();
  static List<Throwable> pendingErrors = new LinkedList();

  public static class ErrorReporterProvider implements ForegroundInitializer {
    private final InjectProvider<ErrorReporter> errorReporterProvider;

    public static final ErrorReporterProvider create(
        int callerToken, InjectionContext injectionContext, Object scope) {
      return new ErrorReporterProvider();
    }

    public ErrorReporterProvider() {
      this.errorReporterProvider = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    }

    @Override
    public void initialize() {
      SecretErrorReporter.setErrorReporter(this.errorReporterProvider.get());
    }
  }

  // Until a reporter is set, up to 20 conversions are kept and reported later.
  public static void logImplicitConversion() {
    // Fast path: errorReporter is written only once, so a non-null read needs no lock.
    if (errorReporter != null) {
      errorReporter.report(
          "OxpSecretImplicitStringConversion",
          "Transitional OxpSecret implicitly converted to string");
      return;
    }
    synchronized (lock) {
      if (errorReporter != null) {
        errorReporter.report(
            "OxpSecretImplicitStringConversion",
            "Transitional OxpSecret implicitly converted to string");
      } else if (pendingErrors != null && pendingErrors.size() < 20) {
        // Example: with 25 conversions before setup, the first 20 are kept and the other 5 are
        // dropped. pendingErrors becomes null only after the flush.
        pendingErrors.add(new Throwable());
      }
    }
  }

  static void setErrorReporter(ErrorReporter errorReporter) {
    synchronized (lock) {
      // A second assignment keeps the first reporter and reports the repeat through it.
      if (SecretErrorReporter.errorReporter == null) {
        SecretErrorReporter.errorReporter = errorReporter;
        if (pendingErrors == null) {
          return;
        }
        for (Throwable t : pendingErrors) {
          errorReporter.report(
              "OxpSecretImplicitStringConversion",
              "Transitional OxpSecret implicitly converted to string",
              t);
        }
        pendingErrors = null;
        return;
      }
      SecretErrorReporter.errorReporter.report(
          "OxpSecretImplicitStringConversion",
          "Error reporter assigned more than once");
    }
  }
}
