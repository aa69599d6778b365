/*
 * Creates its single instance on first request and reuses it afterwards; because the method is
 * synchronized, concurrent first requests still create only one.
 */
package com.facebook.secure.a.providers;

import com.facebook.secure.components.BandwidthTask;
import com.facebook.secure.components.LoadSheddingInterceptor;

public class ProviderThree {

  private static BandwidthTask mock = null;

  public static synchronized BandwidthTask getProvider() {
    if (mock == null) {
      mock = new LoadSheddingInterceptor();
    }
    return mock;
  }
}
