/*
 * Lets other packages create an empty PackageInfo2, whose constructor is package-private.
 */
package com.facebook.analytics.structuredlogger.stats;

public interface PackageInfoFactory {
  class Factory {
    public static PackageInfo2 create() {
      return new PackageInfo2();
    }

  }

}
