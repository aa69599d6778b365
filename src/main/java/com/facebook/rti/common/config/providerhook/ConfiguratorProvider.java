/*
 * Provider whose get() returns the lazily built FbnsConfigurator configuration on every call.
 */
package com.facebook.rti.common.config.providerhook;

import com.facebook.rti.common.config.configurator.FbnsConfigurator;

import javax.inject.Provider;

class ConfiguratorProvider implements Provider<Object> {
  @Override
  public Object get() {
    return FbnsConfigurator.get();
  }
}
