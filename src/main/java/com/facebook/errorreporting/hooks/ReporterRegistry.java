/*
 * Holds one static Sink, replaced under the class lock by setSink; null until set.
 */
package com.facebook.errorreporting.hooks;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ReporterRegistry {

  public interface Sink {
  }

  private static Sink sink = null;

  public static synchronized void setSink(Sink sink) {
    ReporterRegistry.sink = sink;
  }
}
