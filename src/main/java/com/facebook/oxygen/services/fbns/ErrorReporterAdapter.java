/*
 * Forwards soft error reports to an ErrorReporter3. Both soft-report calls become report calls
 * with a fixed priority of 10, and they are dropped without error when no reporter was supplied.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.common.errorreporting.SoftError;
import com.facebook.common.errorreporting.SoftErrorReporter;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;

@Nullsafe(value = Nullsafe.Mode.LOCAL)

/** Adapts an {@link ErrorReporter3} to the {@link SoftErrorReporter} interface. */
public class ErrorReporterAdapter implements SoftErrorReporter {
  private final ErrorReporter3 errorReporter;

  public ErrorReporterAdapter(ErrorReporter3 errorReporter) {
    this.errorReporter = errorReporter;
  }

  public void log(String tag, String msg, Throwable t, int priority) {
    // A null reporter is tolerated, and the call becomes a no-op instead of throwing.
    if (errorReporter == null) {
      return;
    }

    errorReporter.report(tag, msg, t, priority);
  }

  public void log(String tag, Throwable t, int priority) {
    if (errorReporter == null) {
      return;
    }

    errorReporter.reportThrowable(tag, t, priority);
  }

  @Override
  public void report(SoftError event) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void softReport(String tag, String message, Throwable throwable) {
    // Soft reports always go out at the fixed priority 10.
    log(tag, message, throwable, 10);
  }

  @Override
  public void softReportThrowable(String tag, Throwable throwable) {
    log(tag, throwable, 10);
  }
}
