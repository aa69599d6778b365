// Stand-in for the maker's error-reporting library (com.facebook.common.errorreporting): the
// interface through which libraries report non-fatal errors.
package com.facebook.common.errorreporting;

public interface SoftErrorReporter {
  void report(SoftError event);

  void softReport(String tag, String message, Throwable throwable);

  void softReportThrowable(String tag, Throwable throwable);
}
