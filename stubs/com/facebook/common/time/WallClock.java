// Stand-in for the maker's general time library (com.facebook.common.time): the wall clock,
// System.currentTimeMillis().
package com.facebook.common.time;

public final class WallClock implements Clock {
  static final WallClock INSTANCE = new WallClock();

  private WallClock() {
  }

  public static WallClock get() {
    return INSTANCE;
  }

  public static WallClock getInstance() {
    return INSTANCE;
  }

  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}
