/*
 * Provider whose get() returns the configuration from OxygenFbnsConfig.getConfig() on each call.
 */
package com.facebook.rti.common.config.providerhook;

import com.facebook.oxygen.services.fbns.OxygenFbnsConfig;

import javax.inject.Provider;

class FbnsServiceConfigProvider implements Provider<Object> {
  @Override
  public Object get() {
    return OxygenFbnsConfig.getConfig();
  }
}
