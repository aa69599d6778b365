/*
 * Sends each ErrorReport both to the debug log, at warn or error level by its soft flag, and to
 * the crash reporter singleton. It also passes lazily computed custom data on to that singleton.
 */
package com.facebook.oxygen.common.errorreporting.acra;

import com.facebook.acra.CustomReportDataSupplier;
import com.facebook.debug.logging.DebugLog;
import com.facebook.oxygen.common.errorreporting.api.ErrorReport;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

/**
 * The app's error reporter: logs each report and hands it to the crash reporter, which files it
 * as a soft error or an error (once crash reporting is initialised).
 */
public class AcraErrorReporter extends ErrorReporter {

  @Override
  public void report(ErrorReport report) {
    if (report.soft) {
      DebugLog.warn(report.category, report.message, report.cause);
    } else {
      DebugLog.e(report.category, report.message, report.cause);
    }
    Throwable throwable =
        report.cause != null ? report.cause : new Throwable(report.category + ": " + report.message);
    com.facebook.acra.ErrorReporter.getInstance()
        .handleException(throwable, report.soft ? "SOFT_ERROR" : "ERROR");
  }

  @Override
  public void putCustomData(String key, CustomReportDataSupplier value) {
    com.facebook.acra.ErrorReporter.getInstance().putLazyCustomData(key, value);
  }
}
