/*
 * Telephony payload for setTelephonyStats: each chained setter stores one string or flag in the
 * inherited MapEvent map and returns this.
 */
package com.facebook.analytics.structuredlogger.stats;

import com.facebook.analytics.structuredlogger.base.MapEvent;

public final class TelephonyStats extends MapEvent implements TelephonyStatsFactory {
  TelephonyStats() {
    super();
  }

  public TelephonyStats setNetworkOperator(String value) {
    put("network_operator", value);
    return this;
  }

  public TelephonyStats setNetworkOperatorName(String value) {
    put("network_operator_name", value);
    return this;
  }

  public TelephonyStats setRoaming(Boolean value) {
    put("is_roaming", value);
    return this;
  }

  /**
   * First-SIM and latest-SIM values are separate keys, so setting one pair leaves the other
   * untouched; calling a setter again replaces its earlier value.
   */
  public TelephonyStats setFirstSimMccmnc(String value) {
    put("first_sim_mccmnc", value);
    return this;
  }

  public TelephonyStats setFirstSimName(String value) {
    put("first_sim_name", value);
    return this;
  }

  public TelephonyStats setLatestSimMccmnc(String value) {
    put("latest_sim_mccmnc", value);
    return this;
  }

  public TelephonyStats setLatestSimName(String value) {
    put("latest_sim_name", value);
    return this;
  }
}
