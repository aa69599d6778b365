/*
 * Maps an event timestamp to an upload window; forInterval returns a zero window for the two
 * marker values.
 */
package com.facebook.analytics2.logger.legacy.uploader;

/**
 * Gives each event its upload window. The event processor passes the event's timestamp field,
 * which holds -2 for high-priority and -4 for forced events; those are uploaded at once.
 */
public interface UploadPolicy {
  UploadWindow getUploadWindow(long eventTimestampMs);

  /** Normal events are uploaded within the interval and kept at most maxAgeMs longer. */
  static UploadPolicy forInterval(final long intervalMs, final long maxAgeMs) {
    return eventTimestampMs -> {
      if (eventTimestampMs == -2L || eventTimestampMs == -4L) {
        return new UploadWindow(0, 0);
      }
      // For example, at 1,000,000 ms now with a 60,000 ms interval and a 30,000 ms max age, the
      // window is 1,060,000 to 1,090,000 ms.
      long flush = System.currentTimeMillis() + intervalMs;
      return new UploadWindow(flush, flush + maxAgeMs);
    };
  }
}
