// Stand-in for the maker's general time library (com.facebook.common.time): a duration given in
// milliseconds.
package com.facebook.common.time;

import java.time.Duration;

public final class Durations {
  private Durations() {}

  public static Duration of(Long millis) {
    return Duration.ofMillis(millis);
  }
}
