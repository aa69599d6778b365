/*
 * Adapts an AppConfig to PlatformHelper by reading each answer off the config when asked: the
 * reporting app id, a reporting config named after the flavour, and the client token as the
 * secret.
 */
package com.facebook.preloads.platform.common.base;

import com.facebook.oxygen.common.errorreporting.acra.OxpAcraConfig;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.common.appconfig.AppConfig;
import com.facebook.preloads.platform.common.helper.PlatformHelper;
import com.facebook.preloads.platform.common.secret.Secret;

/** The platform helper of one build flavour (the app type), built from its {@link AppConfig}. */
public class Platform extends PlatformHelper {
  private final AppConfig appConfig;

  public Platform(AppConfig appConfig) {
    this.appConfig = appConfig;
  }

  @Override
  public String getReportingAppId() {
    return appConfig.getReportingAppId();
  }

  /** Reports carry the flavour's name. */
  @Override
  public OxpAcraConfig getReportingConfig() {
    // A new config object is built on every call.
    return new OxpAcraConfig(appConfig.getName());
  }

  /** APP_CONFIG: the config of the platform the app runs as. */
  public static AppConfig provideAppConfig(int id, InjectionContext context, Object opaque) {
    // Requires that the instance set on PlatformHelper be a Platform; the instance is read at each
    // call, so the result follows the latest setInstance.
    return ((Platform) PlatformHelper.getInstance()).appConfig;
  }

  @Override
  public Secret getSecret() {
    return appConfig.getClientToken();
  }
}
