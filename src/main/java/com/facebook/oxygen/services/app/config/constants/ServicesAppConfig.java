/*
 * Holds two fixed app configurations, one named for dev and one for prod, built once at class load
 * and returned by the static getters.
 */
package com.facebook.oxygen.services.app.config.constants;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.preloads.platform.common.appconfig.AppConfig;
import com.facebook.preloads.platform.common.secret.Secret;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesAppConfig {

  private static final Secret appId = Secret.exposed("YOUR_APP_ID");
  private static final Secret clientToken = Secret.exposed("YOUR_CLIENT_TOKEN");

  /**
   * Both configs share the same id string and the same appId and clientToken secrets; only the
   * first name argument differs.
   */
  private static final AppConfig devConfig =
      new AppConfig("facebook-services-dev", "YOUR_APP_ID", appId, clientToken);
  private static final AppConfig prodConfig =
      new AppConfig("facebook-services-prod", "YOUR_APP_ID", appId, clientToken);

  public static AppConfig getDevConfig() {
    return devConfig;
  }

  public static AppConfig getProdConfig() {
    return prodConfig;
  }
}
