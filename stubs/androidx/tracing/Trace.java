package androidx.tracing;

/**
 * Stand-in for androidx.tracing's Trace (not on Maven Central here): beginSection(name) opens a
 * trace section on android.os.Trace, endSection() closes it.
 */
public final class Trace {
  private Trace() {}

  public static void beginSection(String sectionName) {
    // Real androidx truncates names longer than 127 characters; here the full name goes through.
    android.os.Trace.beginSection(sectionName);
  }

  public static void endSection() {
    android.os.Trace.endSection();
  }
}
