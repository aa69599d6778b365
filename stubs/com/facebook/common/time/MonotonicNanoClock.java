// Stand-in for the maker's general time library (com.facebook.common.time): a monotonic clock in
// nanoseconds, for measuring intervals.
package com.facebook.common.time;

/**
 * A final class in this stub, unlike fbcore, where MonotonicNanoClock is an interface declaring
 * nowNanos().
 */
public final class MonotonicNanoClock {
  static final MonotonicNanoClock INSTANCE = new MonotonicNanoClock();

  private MonotonicNanoClock() {
  }

  public long nowNanos() {
    return System.nanoTime();
  }
}
