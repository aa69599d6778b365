/*
 * Holds a flavour's four identity values, fixed at construction and never changed. The two
 * credentials stay wrapped in Secret: the client token is handed out still wrapped, and only the
 * app id is unwrapped, with a stated reason, when analytics asks for it.
 */
package com.facebook.preloads.platform.common.appconfig;

import com.facebook.preloads.platform.common.secret.Secret;

/**
 * One build flavour's identity: its name, the app id its error reports are filed under, and the
 * app id and client token it authenticates with.
 */
public final class AppConfig {
  private final String name;
  private final String reportingAppId;
  private final Secret appId;
  private final Secret clientToken;

  public AppConfig(String name, String reportingAppId, Secret appId, Secret clientToken) {
    this.name = name;
    this.reportingAppId = reportingAppId;
    this.appId = appId;
    this.clientToken = clientToken;
  }

  public String getName() {
    return name;
  }

  public String getReportingAppId() {
    return reportingAppId;
  }

  public Secret getClientToken() {
    return clientToken;
  }

  /** The app id that analytics reports carry. */
  public String getAppIdentifier() {
    return appId.unwrap(Secret.SecretReason.forReason("analytics app id"));
  }
}
