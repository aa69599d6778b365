package androidx.d;

import android.os.Trace;

/**
 * Stand-in for androidx.tracing's Trace (not on Maven Central here), known only by its shortened name
 * (androidx.d.a_2): a(name) opens a trace section, b() closes it.
 */
public final class a_2 {
  private a_2() {}

  public static void a(String sectionName) {
    Trace.beginSection(sectionName);
  }

  public static void b() {
    Trace.endSection();
  }
}
