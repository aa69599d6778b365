// Stand-in for the maker's general time library (com.facebook.common.time): a monotonic clock, the
// milliseconds since boot including deep sleep (SystemClock.elapsedRealtime()).
package com.facebook.common.time;

public final class RealtimeSinceBootClock {
  private static final RealtimeSinceBootClock INSTANCE = new RealtimeSinceBootClock();

  private RealtimeSinceBootClock() {
  }

  public static RealtimeSinceBootClock get() {
    return INSTANCE;
  }

  public long now() {
    return android.os.SystemClock.elapsedRealtime();
  }
}
