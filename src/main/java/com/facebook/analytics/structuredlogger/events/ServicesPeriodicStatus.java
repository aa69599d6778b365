/*
 * Public face of the periodic status event: callers chain the three setters, each taking one stats
 * payload and returning the builder, then use the inherited EventBuilder and EventStart members.
 * Factory.create is the way in from other packages, since the implementing class is
 * package-private with a private constructor.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.EventBuilder;
import com.facebook.analytics.structuredlogger.base.EventStart;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.stats.PackageInfo2;
import com.facebook.analytics.structuredlogger.stats.PowerStats;
import com.facebook.analytics.structuredlogger.stats.TelephonyStats;

public interface ServicesPeriodicStatus extends
    EventStart,
    EventBuilder<ServicesPeriodicStatus> {
  ServicesPeriodicStatus setAppStats(PackageInfo2 value);

  ServicesPeriodicStatus setPowerStats(PowerStats value);

  ServicesPeriodicStatus setTelephonyStats(TelephonyStats value);

  class Factory {
    public static ServicesPeriodicStatus create(LoggerFactory loggerFactory) {
      return ServicesPeriodicStatusImpl.create(loggerFactory);
    }

  }

}
