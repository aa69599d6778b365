// Stand-in for the maker's general time library's injection module (com.facebook.common.time): the
// clock bindings. provideClock gives the wall clock (CLOCK), provideRealtimeSinceBootClock the
// since-boot clock (REALTIME_CLOCK), provideMonotonicNanoClock the monotonic clock
// (MONOTONIC_CLOCK), provideSystemClock the system clock (SYSTEM_CLOCK).
package com.facebook.common.time;

import com.facebook.inject.InjectionContext;

public final class TimeModule {
  private TimeModule() {
  }

  public static Clock provideClock(int id, InjectionContext context, Object opaque) {
    return WallClock.get();
  }

  public static RealtimeSinceBootClock provideRealtimeSinceBootClock(int id, InjectionContext context, Object opaque) {
    return RealtimeSinceBootClock.get();
  }

  public static MonotonicNanoClock provideMonotonicNanoClock(int id, InjectionContext context, Object opaque) {
    return MonotonicNanoClock.INSTANCE;
  }

  public static SystemClock provideSystemClock(int id, InjectionContext context, Object opaque) {
    return SystemClock.INSTANCE;
  }
}
