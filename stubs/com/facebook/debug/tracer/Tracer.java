package com.facebook.debug.tracer;

import android.os.Trace;

import java.util.Locale;

/**
 * Stand-in for the maker's tracing library (Tracer): sections go to android.os.Trace; a section
 * name with an argument is formatted first.
 */
public final class Tracer {
  private Tracer() {}

  public static void beginSection(String sectionName) {
    Trace.beginSection(sectionName);
  }

  public static void beginSectionWithArg(String format, int arg) {
    Trace.beginSection(String.format(Locale.US, format, arg));
  }

  public static void endSection() {
    Trace.endSection();
  }
}
