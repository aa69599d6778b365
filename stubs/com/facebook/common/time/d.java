// Stand-in for the maker's general time library under its shortened name (com.facebook.common.time
// d): a monotonic clock in nanoseconds, for measuring intervals.
package com.facebook.common.time;

public final class d {
  static final d INSTANCE = new d();

  private d() {
  }

  public long nowNanos() {
    return System.nanoTime();
  }
}
