/*
 * Lets other packages create an empty TelephonyStats, whose constructor is package-private.
 */
package com.facebook.analytics.structuredlogger.stats;

public interface TelephonyStatsFactory {
  class Factory {
    public static TelephonyStats create() {
      return new TelephonyStats();
    }

  }

}
