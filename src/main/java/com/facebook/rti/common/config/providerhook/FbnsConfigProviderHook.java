/*
 * Resolves the config object once per process: getProvider() triggers the holder's class
 * initialization, which calls resolveProvider() and caches its result. Two config-type constants
 * pick the candidate providers, and any override candidate wins over a default one.
 */
package com.facebook.rti.common.config.providerhook;

import javax.inject.Provider;

/** Resolves the FBNS config manager, preferring an override provider over a default one. */
public class FbnsConfigProviderHook {
  /**
   * Resolution runs at most once, on the first getProvider call, under the JVM's
   * class-initialization lock.
   */
  private static class ProviderHolder {
    private static final Object provider = resolveProvider();
  }

  private static Object resolveProvider() {
    final FbnsConfigType fbnsConfigType = FbnsConfigType.OVERRIDE;

    final Provider<Object> defaultProvider =
        (fbnsConfigType == FbnsConfigType.DEFAULT) ? new FbnsServiceConfigProvider() : null;
    final Provider<Object> override =
        (fbnsConfigType == FbnsConfigType.OVERRIDE) ? new FbnsServiceConfigProviderFallback() : null;

    final FbnsConfigType SERVICES_CONFIG_TYPE = FbnsConfigType.DEFAULT;
    final FbnsConfigType rtifbnsConfigType = SERVICES_CONFIG_TYPE;
    final Provider<Object> configDefaultProvider =
        (rtifbnsConfigType == FbnsConfigType.DEFAULT) ? new ConfiguratorProvider() : null;
    final Provider<Object> configOverride =
        (rtifbnsConfigType == FbnsConfigType.OVERRIDE) ? new ConfiguratorProviderFallback() : null;

    // With the constants as set, configOverride is null and override is
    // FbnsServiceConfigProviderFallback, so the result is OxygenFbnsConfig.getConfig() and the
    // default pair is never consulted.
    final Provider<Object> targetOverride = (configOverride != null) ? configOverride : override;

    if (targetOverride != null) {
      return targetOverride.get();
    }

    final Provider<Object> targetProvider =
        (configDefaultProvider != null) ? configDefaultProvider : defaultProvider;

    if (targetProvider == null) {
      throw new IllegalStateException("Missing FbnsConfigManagerProvider");
    }

    return targetProvider.get();
  }

  public static Object getProvider() {
    return ProviderHolder.provider;
  }
}
