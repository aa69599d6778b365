/*
 * Implements the periodic status event on top of BaseEvent. Each interface setter calls its ...2
 * twin, which puts the payload under a fixed field name and returns this. Every call in a chain
 * therefore goes to the logger at once rather than being held until flush, and the ...2 methods
 * return the concrete type.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.stats.PackageInfo2;
import com.facebook.analytics.structuredlogger.stats.PowerStats;
import com.facebook.analytics.structuredlogger.stats.TelephonyStats;

final class ServicesPeriodicStatusImpl<T> extends BaseEvent<T> implements ServicesPeriodicStatus {
  @Override
  public ServicesPeriodicStatus setAppStats(PackageInfo2 value) {
    return setAppStats2(value);
  }

  @Override
  public ServicesPeriodicStatus setPowerStats(PowerStats value) {
    return setPowerStats2(value);
  }

  @Override
  public ServicesPeriodicStatus setTelephonyStats(TelephonyStats value) {
    return setTelephonyStats2(value);
  }

  private ServicesPeriodicStatusImpl(EventLogger logger) {
    super(logger);
  }

  static ServicesPeriodicStatusImpl create(LoggerFactory loggerFactory) {
    // Uses the one-argument createLogger, so the factory gets no config.
    EventLogger logger = loggerFactory.createLogger(
        "services_periodic_status");
    return new ServicesPeriodicStatusImpl(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  public ServicesPeriodicStatusImpl setAppStats2(PackageInfo2 value) {
    // PackageInfo2, like the other stats types, extends MapEvent, which implements EventPayload,
    // so this picks BaseEvent's EventPayload overload.
    put("app_stats", value);
    return this;
  }

  public ServicesPeriodicStatusImpl setPowerStats2(PowerStats value) {
    put("power_stats", value);
    return this;
  }

  public ServicesPeriodicStatusImpl setTelephonyStats2(TelephonyStats value) {
    put("telephony_stats", value);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
