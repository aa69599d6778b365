/*
 * An error reporter whose report calls pass through an optional, swappable filter before they
 * reach the parent class's reporting.
 */
package com.facebook.rti.common.util;

import com.facebook.common.errorreporting.SoftErrorReporter;

/** The push service's error reporter: an interceptor decides which failures are reported. */
public class RtiErrorReporter extends GracefulSystemMethodHelper {
  private volatile ErrorInterceptor errorInterceptor;

  private RtiErrorReporter(SoftErrorReporter reporter) {
    super(reporter);
  }

  public static RtiErrorReporter create(SoftErrorReporter reporter) {
    return new RtiErrorReporter(reporter);
  }

  public void setErrorInterceptor(ErrorInterceptor errorInterceptor) {
    this.errorInterceptor = errorInterceptor;
  }

  @Override
  protected void report(String category, String message, Throwable cause) {
    // The volatile field is read once, so the null check and the call use the same interceptor
    // even if another thread replaces it in between. With no interceptor set, everything is
    // reported.
    ErrorInterceptor interceptor = errorInterceptor;
    if (interceptor == null || interceptor.shouldReport(category, message, cause)) {
      super.report(category, message, cause);
    }
  }
}
