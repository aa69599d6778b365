/*
 * Reads SystemClock.elapsedRealtime, which starts again from zero on reboot and ignores wall-clock
 * changes.
 */
package com.facebook.rti.common.time;

import android.os.SystemClock;

/** Milliseconds since boot, deep sleep included: the base of ELAPSED_REALTIME alarms. */
public class ElapsedRealtimeClock implements MonotonicClock {
  @Override
  public long now() {
    return SystemClock.elapsedRealtime();
  }
}
