// Stand-in for the maker's general time library (com.facebook.common.time): a source of the
// current time in milliseconds; get() gives the wall clock.
package com.facebook.common.time;

public interface Clock {
  long now();

  static Clock get() {
    return WallClock.INSTANCE;
  }
}
