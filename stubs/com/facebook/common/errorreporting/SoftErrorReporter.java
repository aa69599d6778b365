// Stand-in for the maker's soft error reporting interface (com.facebook.common.errorreporting), not served.
package com.facebook.common.errorreporting;

public interface SoftErrorReporter {
  void report(SoftError event);

  void softReport(String category, String message, Throwable cause);

  void softReportThrowable(String category, Throwable cause);
}
