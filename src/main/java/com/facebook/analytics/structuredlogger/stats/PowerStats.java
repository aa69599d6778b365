/*
 * Power state payload built by chaining setters that store three flags and the uptime in the
 * inherited MapEvent map, then passed whole to setPowerStats.
 */
package com.facebook.analytics.structuredlogger.stats;

import com.facebook.analytics.structuredlogger.base.MapEvent;

public final class PowerStats extends MapEvent implements PowerStatsFactory {
  PowerStats() {
    super();
  }

  public PowerStats setInactive(Boolean value) {
    put("is_inactive", value);
    return this;
  }

  public PowerStats setDoze(Boolean value) {
    put("is_doze", value);
    return this;
  }

  public PowerStats setPowerSavingMode(Boolean value) {
    put("is_power_saving_mode", value);
    return this;
  }

  public PowerStats setDeviceUptime(Long value) {
    put("device_uptime", value);
    return this;
  }
}
