/*
 * Fallback provider, used as the override in FbnsConfigProviderHook, returning
 * OxygenFbnsConfig.getConfig().
 */
package com.facebook.rti.common.config.providerhook;

import com.facebook.oxygen.services.fbns.OxygenFbnsConfig;

import javax.inject.Provider;

class FbnsServiceConfigProviderFallback implements Provider<Object> {
  @Override
  public Object get() {
    return OxygenFbnsConfig.getConfig();
  }
}
