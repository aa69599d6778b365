/*
 * Supplies the default clock, reading system wall time in milliseconds.
 */
package com.facebook.tls.pinning.trust;

class WallClock implements Clock {
  @Override
  public long nowMillis() {
    return System.currentTimeMillis();
  }
}
