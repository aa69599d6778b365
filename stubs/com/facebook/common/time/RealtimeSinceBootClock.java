// Stand-in for the maker's general time library (com.facebook.common.time): milliseconds since
// boot, counting deep sleep (SystemClock.elapsedRealtime()).
package com.facebook.common.time;

import android.os.SystemClock;

public final class RealtimeSinceBootClock implements Clock {
  private static final RealtimeSinceBootClock INSTANCE = new RealtimeSinceBootClock();

  private RealtimeSinceBootClock() {
  }

  public static RealtimeSinceBootClock get() {
    return INSTANCE;
  }

  @Override
  public long now() {
    return SystemClock.elapsedRealtime();
  }
}
