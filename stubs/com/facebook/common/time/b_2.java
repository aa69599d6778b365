// Stand-in for the maker's general time library's (shortened) injection module: the binding
// factories for its clocks, in the registry's (id, context, opaque) form.
package com.facebook.common.time;

import com.facebook.inject.InjectionContext;

public final class b_2 {
  private b_2() {
  }

  /** The system (wall) clock. */
  public static Clock a(int id, InjectionContext context, Object opaque) {
    return WallClock.get();
  }

  /** The realtime clock: milliseconds since boot. */
  public static RealtimeSinceBootClock b(int id, InjectionContext context, Object opaque) {
    return RealtimeSinceBootClock.get();
  }

  /** The default clock. */
  public static Clock c(int id, InjectionContext context, Object opaque) {
    return WallClock.get();
  }

  /** The monotonic clock. */
  public static RealtimeSinceBootClock d(int id, InjectionContext context, Object opaque) {
    return RealtimeSinceBootClock.get();
  }
}
