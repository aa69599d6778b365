// Stand-in for the maker's general time library's injection module under its shortened name
// (com.facebook.common.time b_2): the clock bindings. c gives the wall clock (CLOCK), b the
// since-boot clock (REALTIME_CLOCK), d the monotonic clock (MONOTONIC_CLOCK), a the system clock
// (SYSTEM_CLOCK).
package com.facebook.common.time;

import com.facebook.inject.InjectionContext;

public final class b_2 {
  private b_2() {
  }

  public static Clock c(int id, InjectionContext context, Object opaque) {
    return WallClock.get();
  }

  public static RealtimeSinceBootClock b(int id, InjectionContext context, Object opaque) {
    return RealtimeSinceBootClock.get();
  }

  public static MonotonicNanoClock d(int id, InjectionContext context, Object opaque) {
    return MonotonicNanoClock.INSTANCE;
  }

  public static SystemClock a(int id, InjectionContext context, Object opaque) {
    return SystemClock.INSTANCE;
  }
}
