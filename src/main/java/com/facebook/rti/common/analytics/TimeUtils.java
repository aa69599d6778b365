/*
 * Formats a millisecond timestamp as seconds with three decimals; for example, 1234567 ms becomes
 * "1234.567".
 */
package com.facebook.rti.common.analytics;

import java.util.Locale;

/** Event times as the analytics backend reads them: seconds since the epoch, with millis. */
public final class TimeUtils {
  private TimeUtils() {}

  public static String formatTime(long timeMs) {
    // Locale.US keeps the digits ASCII whatever the device locale is.
    return String.format(Locale.US, "%d.%03d", timeMs / 1000, timeMs % 1000);
  }
}
