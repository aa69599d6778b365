// Stand-in for the maker's general time library (com.facebook.common.time): the system clock; now()
// is the wall time in milliseconds.
package com.facebook.common.time;

/**
 * Does not implement Clock and has no get() in this stub, unlike fbcore's SystemClock, which does
 * both.
 */
public final class SystemClock {
  static final SystemClock INSTANCE = new SystemClock();

  private SystemClock() {
  }

  public long now() {
    return System.currentTimeMillis();
  }
}
