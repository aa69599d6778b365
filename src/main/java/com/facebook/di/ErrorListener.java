/*
 * Both platforms are static finals built when the class is first used, even if only one is ever
 * asked for; if either config call fails, the class cannot be initialised.
 */
package com.facebook.di;

import com.facebook.oxygen.services.app.config.constants.ServicesAppConfig;
import com.facebook.preloads.platform.common.base.Platform;

/**
 * Holds the app's two platforms (app types): the primary one for prod builds and the secondary
 * one for dev builds, each built once from its app config.
 */
public final class ErrorListener {
  private static final Platform PRIMARY = new Platform(ServicesAppConfig.getProdConfig());
  private static final Platform SECONDARY = new Platform(ServicesAppConfig.getDevConfig());

  private ErrorListener() {
  }

  public static Platform getPrimary() {
    return PRIMARY;
  }

  public static Platform getSecondary() {
    return SECONDARY;
  }
}
