/*
 * Stats table that adds nothing to TimedStats and only fixes the string argument that TimedStats
 * takes.
 */
package com.facebook.rti.mqtt.common.analytics;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.time.Clock;
import com.facebook.rti.common.time.ElapsedRealtimeClock;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class ThroughputStats extends TimedStats {
  public ThroughputStats(
      Context context,
      String name,
      Clock clock,
      ElapsedRealtimeClock elapsedRealtimeClock,
      boolean isForNetworkSession) {
    // The only difference from TimestampStats is this "tp" argument; every other parameter passes
    // through unchanged.
    super(context, name, clock, elapsedRealtimeClock, "tp", isForNetworkSession);
  }
}
