package com.facebook.tls.pinning.trust;

/**
 * Source of the current time in milliseconds.
 */
public interface Clock {

  /**
   * Returns the system wall clock. Other time sources implement Clock directly.
   */
  public static Clock create() {
    return new WallClock();
  }

  public long nowMillis();

}
