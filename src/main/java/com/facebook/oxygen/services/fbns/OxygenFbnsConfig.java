/*
 * Gives the services app one entry point to the push configuration by returning what
 * FbnsConfigurator.get() supplies.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.config.configurator.FbnsConfigurator;

/** The services app's FBNS configuration, as built by the rti configurator. */
public final class OxygenFbnsConfig {
  public static FbnsConfig getConfig() {
    return FbnsConfigurator.get();
  }

  private OxygenFbnsConfig() {}
}
