/*
 * One-call interface; ErrorReporter implements it by sending the call to softReport, which marks
 * the report soft.
 */
package com.facebook.oxygen.common.errorreporting.soft;

import javax.annotation.Nullable;

/** Reports an error the app goes on after (bound to SOFT_ERROR_REPORTER). */
public interface SoftErrorReporter {
  void reportSoftError(String category, String message, @Nullable Throwable cause);
}
