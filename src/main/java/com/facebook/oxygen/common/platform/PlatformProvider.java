/*
 * Static access to the primary and secondary Platform, each read from ErrorListener on every call
 * with no caching.
 */
package com.facebook.oxygen.common.platform;

import com.facebook.di.ErrorListener;
import com.facebook.preloads.platform.common.base.Platform;

public class PlatformProvider {

  public static Platform getPrimaryPlatform() {
    return ErrorListener.getPrimary();
  }

  public static Platform getSecondaryPlatform() {
    return ErrorListener.getSecondary();
  }
}
