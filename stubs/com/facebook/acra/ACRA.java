// Stand-in for the maker's crash-reporting library (ACRA fork): its entry points. Not served by any
// registry.
package com.facebook.acra;

import android.content.Context;

public final class ACRA {
  private ACRA() {
  }

  /** Makes the crash reporter the default uncaught-exception handler, ahead of {@code previous}. */
  public static ErrorReporter init(
      Context context, String appId, Thread.UncaughtExceptionHandler previous) {
    ErrorReporter reporter = ErrorReporter.getInstance();
    reporter.init(context, appId, previous);
    return reporter;
  }

  /** Native libraries are loaded: reports from now on say so. */
  public static void safeToLoadNativeLibraries() {
    ErrorReporter.putCustomData("NATIVE_LIBRARIES_LOADED", "true");
  }
}
