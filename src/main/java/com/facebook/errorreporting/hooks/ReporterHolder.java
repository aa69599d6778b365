/*
 * Keeps one process-wide Reporter in a volatile static field, so a value set on one thread is seen
 * by getReporter elsewhere; it is null until setReporter runs.
 */
package com.facebook.errorreporting.hooks;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ReporterHolder {

  private static volatile ReporterHolder.Reporter reporter = null;

  public static ReporterHolder.Reporter getReporter() {
    return reporter;
  }

  public static void setReporter(Reporter reporter) {
    ReporterHolder.reporter = reporter;
  }

  public interface Reporter {
  }
}
