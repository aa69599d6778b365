/*
 * Reads System.currentTimeMillis, which can jump backward or forward when the device time is
 * changed.
 */
package com.facebook.rti.common.time;

/** Wall time: milliseconds since the epoch. */
public class WallClock implements Clock {
  private static final WallClock INSTANCE = new WallClock();

  public static WallClock get() {
    return INSTANCE;
  }

  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}
