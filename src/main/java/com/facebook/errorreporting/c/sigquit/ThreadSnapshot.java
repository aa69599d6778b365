/*
 * Holds a timestamp array, a count and a completeness flag, all fixed at construction, with the
 * array kept by reference; no accessors are declared.
 */
package com.facebook.errorreporting.c.sigquit;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class ThreadSnapshot {

  private final long[] timestamps;
  private final int count;
  private final boolean complete;

  public ThreadSnapshot(long[] timestamps, int count, boolean complete) {
    this.timestamps = timestamps;
    this.count = count;
    this.complete = complete;
  }
}
