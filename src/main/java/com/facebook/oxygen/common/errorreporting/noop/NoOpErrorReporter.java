package com.facebook.oxygen.common.errorreporting.noop;

import com.facebook.acra.CustomReportDataSupplier;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.errorreporting.api.ErrorReport;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

/**
 * A no-op error reporting implementation that discards everything it is given.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class NoOpErrorReporter extends ErrorReporter {
  /**
   * Both overrides accept any input and return with no side effects, so this can stand in wherever
   * an ErrorReporter is needed.
   */
  @Override
  public void report(final ErrorReport report) {
    // left intentionally blank
  }

  @Override
  public void putCustomData(final String key, final CustomReportDataSupplier value) {
    // left intentionally blank
  }
}
