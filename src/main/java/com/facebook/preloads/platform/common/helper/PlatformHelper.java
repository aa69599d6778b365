/*
 * Holds one process-wide helper in a static field that callers reach through getInstance.
 */
package com.facebook.preloads.platform.common.helper;

import com.facebook.oxygen.common.errorreporting.acra.OxpAcraConfig;
import com.facebook.preloads.platform.common.secret.Secret;

/**
 * What the platform code needs to know about the app it runs in: where its error reports go and
 * the secret it authenticates with. The Application sets the process's instance at start.
 */
public abstract class PlatformHelper {
  /**
   * Volatile so a helper set on one thread is seen by the others; null until setInstance runs, and
   * a later call replaces it.
   */
  private static volatile PlatformHelper instance;

  public static void setInstance(PlatformHelper helper) {
    instance = helper;
  }

  public static PlatformHelper getInstance() {
    return instance;
  }

  public abstract String getReportingAppId();

  public abstract OxpAcraConfig getReportingConfig();

  public abstract Secret getSecret();
}
