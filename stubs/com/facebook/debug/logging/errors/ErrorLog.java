// Stand-in for the maker's error-logging library (com.facebook.debug.logging.errors): reports a
// caught error to the log.
package com.facebook.debug.logging.errors;

import android.util.Log;

public final class ErrorLog {
  private ErrorLog() {}

  public static void report(String tag, String message, Throwable error) {
    Log.e(tag, message, error);
  }
}
