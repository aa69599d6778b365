/*
 * Holds static factories in the injector's (id, context, opaque) shape. Neither one reads its
 * arguments, and each call builds a new object.
 */
package com.facebook.oxygen.common.errorreporting;

import com.base.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.oxygen.common.errorreporting.acra.AcraErrorReporter;
import com.facebook.oxygen.common.errorreporting.acra.AcraInitializer;
import com.facebook.oxygen.common.errorreporting.acra.ErrorListener;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

/** Factories of the error-reporting bindings. */
public final class ErrorReportingModule {
  private ErrorReportingModule() {
  }

  public static final ErrorReporter provideErrorReporter(
      int id, InjectionContext context, Object opaque) {
    return new AcraErrorReporter();
  }

  /** A report listener that records each crash report in the crash audit. */
  public static final ErrorListener provideCustomReportListener(
      int id, InjectionContext context, Object opaque) {
    // The listener is bound to the application taken from AppContextProvider, not from the
    // injection context. It is the same kind of listener AcraInitializer registers as a report
    // sender.
    return AcraInitializer.createAuditListener(AppContextProvider.getApplication());
  }
}
