/*
 * Builds the audit objects for injection: the error logger comes straight from the registry's
 * ERROR_REPORTER binding, audit storage wraps the application with the ERROR_LOGGER binding, and
 * the audit logger combines the AUDIT_STORAGE and ERROR_LOGGER bindings. The provide methods
 * ignore their arguments and call the build methods, so resolving an audit logger first resolves
 * storage and the error logger through Ultralight.
 */
package com.facebook.oxygen.services.audit;

import android.app.Application;

import com.shared.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.audit.AuditStorage;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.errorreporting.logging.ErrorLogger;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesAuditModule {

  public static final ErrorLogger provideErrorReporter(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return buildErrorReporter();
  }

  public static final AuditLogger provideAuditLogger(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return buildAuditLogger();
  }

  public static final AuditStorage provideProcessInfo(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return buildProcessInfo();
  }

  /**
   * The application must already be available from AppContextProvider when this runs, since
   * storage is constructed around it.
   */
  static AuditStorage buildProcessInfo() {
    final Application app = AppContextProvider.getApplication();
    final ErrorLogger errorLogger = Ultralight.get(BindingIds.ERROR_LOGGER);
    return new AuditStorage(app, errorLogger);
  }

  static AuditLogger buildAuditLogger() {
    // Storage is obtained through the AUDIT_STORAGE binding rather than by calling
    // buildProcessInfo directly.
    final AuditStorage processInfo = Ultralight.get(BindingIds.AUDIT_STORAGE);
    final ErrorLogger errorReporter = Ultralight.get(BindingIds.ERROR_LOGGER);
    return new AuditLogger(processInfo, errorReporter);
  }

  static ErrorLogger buildErrorReporter() {
    return InjectorRegistry.getById(BindingIds.ERROR_REPORTER);
  }
}
