/*
 * Lets other packages create an empty PowerStats, whose constructor is package-private.
 */
package com.facebook.analytics.structuredlogger.stats;

public interface PowerStatsFactory {
  class Factory {
    public static PowerStats create() {
      return new PowerStats();
    }

  }

}
