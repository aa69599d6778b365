/*
 * Converts clock milliseconds to fractional seconds, either for the current time or for a given
 * value.
 */
package com.facebook.analytics2.time

import com.facebook.common.stringformat.StringFormatUtil
import com.facebook.common.time.Clock

object TimeUtil {
  @JvmStatic
  fun currentSeconds(): Double {
    return millisToSeconds(Clock.get().now())
  }

  @JvmStatic
  fun millisToSeconds(millis: Long): Double {
    // Negative input throws IllegalArgumentException; otherwise the value is divided by 1000.0, so
    // 1500 ms becomes 1.5 seconds.
    if (millis < 0L || millis > Long.MAX_VALUE) {
      throw IllegalArgumentException(
          StringFormatUtil.formatStrLocaleSafe("Invalid input: %d", millis))
    }
    return millis / 1000.0
  }
}
