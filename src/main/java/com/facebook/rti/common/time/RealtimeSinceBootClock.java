/*
 * Eagerly built singleton; the private constructor leaves get() as the only way to obtain an
 * instance.
 */
package com.facebook.rti.common.time;

/** The shared elapsed-realtime clock. */
public final class RealtimeSinceBootClock extends ElapsedRealtimeClock {
  private static final RealtimeSinceBootClock INSTANCE = new RealtimeSinceBootClock();

  private RealtimeSinceBootClock() {}

  public static RealtimeSinceBootClock get() {
    return INSTANCE;
  }
}
