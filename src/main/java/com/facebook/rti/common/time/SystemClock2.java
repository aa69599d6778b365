/*
 * Returns the same WallClock instance as WallClock.get(), adding no behavior.
 */
package com.facebook.rti.common.time;

/** Access to the wall clock under the name the delivery code uses. */
public final class SystemClock2 {
  private SystemClock2() {}

  public static WallClock getInstance() {
    return WallClock.get();
  }
}
