package com.facebook.debug.logging.errors;

import com.facebook.debug.logging.DebugLog;

/** Stand-in for the maker's error log (ErrorLog): a reported error is logged at error level. */
public final class ErrorLog {
  private ErrorLog() {}

  public static void report(String tag, String message, Throwable error) {
    DebugLog.e(tag, message, error);
  }
}
