/*
 * Builds one process-wide FBNS configuration when get() is first called. It combines the shared
 * defaults inherited from ConfiguratorDefaults with fixed app identifiers, the dynamic intent auth
 * selector, and this package's socket and connection factories.
 */
package com.facebook.rti.common.config.configurator;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.DefaultFbnsConfig;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.preferences.store.PreferenceStores;

/** Lazily builds the FBNS service configuration. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FbnsConfigurator extends ConfiguratorDefaults {
  public static FbnsConfig get() {
    return ConfigHolder.config;
  }

  /**
   * The JVM initializes this holder, and so runs the builder, only when get() first reads config,
   * and only once even with concurrent callers.
   */
  private static class ConfigHolder {
    private static final FbnsConfig config =
        new DefaultFbnsConfig.Builder()
            .setAppId("com.facebook.services")
            .setAppVersion("com.facebook.services.dev")
            .setAppName("com.facebook.oxygen.services.fbns.PreloadedFbnsService")
            .setTrustedPackages(ConfiguratorDefaults.TRUSTED_PACKAGES)
            .setServicePorts(ConfiguratorDefaults.SERVICE_PORTS)
            .setAppSignatures(ConfiguratorDefaults.APP_SIGNATURES)
            .setVersionCodes(ConfiguratorDefaults.VERSION_CODES)
            .setIntentSelector(ConfiguratorDefaults.fbnsProcessor)
            .setSslSocketFactoryAdapterBuilder(new SslContextFactory())
            .setPreferencesManagerProvider(PreferenceStores.INSTANCE)
            .setMqttIdManagerBuilder(new PushConnectionFactory())
            .setStatsLogSwitcher(ConfiguratorDefaults.logger)
            .setBlockedPackages(ConfiguratorDefaults.BLOCKED_PACKAGES)
            .build();
  }
}
