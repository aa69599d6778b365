/*
 * Initializes the crash reporter with the previous uncaught-exception handler, attaches the
 * configured app name as custom data, and registers an audit listener as a report sender.
 * ErrorReportingModule reuses createAuditListener.
 */
package com.facebook.oxygen.common.errorreporting.acra;

import android.app.Application;

import com.facebook.acra.ACRA;
import com.facebook.acra.ErrorReporter;
import com.facebook.oxygen.common.errorreporting.acra.audit.CrashAuditStore;

/** Starts crash reporting for the app: reports carry the app's name and are audited. */
public final class AcraInitializer {
  static final String APP_NAME_FIELD = "app_name";

  private AcraInitializer() {
  }

  public static void initialize(
      Application application,
      String reportingAppId,
      OxpAcraConfig config,
      Thread.UncaughtExceptionHandler previousHandler) {
    ErrorReporter reporter = ACRA.init(application, reportingAppId, previousHandler);
    ErrorReporter.putCustomData(APP_NAME_FIELD, config.getAppName());
    reporter.addReportSender(createAuditListener(application));
  }

  /** Records every report in the crash audit (when audits are enabled). */
  public static ErrorListener createAuditListener(Application application) {
    // Each listener keeps the application it was built with and records every report it receives
    // against it.
    return report -> CrashAuditStore.recordCrash(application, report);
  }
}
