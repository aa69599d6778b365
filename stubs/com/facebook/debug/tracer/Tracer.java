// Stand-in for the maker's tracing library (com.facebook.debug.tracer): trace sections on
// android.os.Trace.
package com.facebook.debug.tracer;

import android.os.Trace;

public final class Tracer {
  private Tracer() {}

  public static void beginSection(String name) {
    Trace.beginSection(name);
  }

  public static void beginSectionWithArg(String format, Object arg) {
    Trace.beginSection(String.format(format, arg));
  }

  public static void endSection() {
    Trace.endSection();
  }
}
