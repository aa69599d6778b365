/*
 * Bundles the five collaborators an upload needs into one value, so they can be passed as a single
 * argument. Each one is a public final field that the constructor sets once.
 */
package com.facebook.analytics2.logger.interfaces;

import com.facebook.analytics2.session.SessionProvider;
import com.facebook.crudolib.params.ParamsPool;
import com.facebook.networking.config.upload.AnalyticsConfig;
import com.facebook.networking.config.upload.NetworkClient;
import com.facebook.networking.config.upload.NetworkConfig;

/** What an upload needs besides the events: the params pool, the endpoint configs, the session and the client. */
public final class EventUploadConfig {
  public final ParamsPool paramsPool;
  public final AnalyticsConfig analyticsConfig;
  public final NetworkConfig networkConfig;
  public final SessionProvider sessionProvider;
  public final NetworkClient networkClient;

  /**
   * Stores each argument as given, without null checks or copies, so a null collaborator surfaces
   * only where it is used.
   */
  public EventUploadConfig(
      ParamsPool paramsPool,
      AnalyticsConfig analyticsConfig,
      NetworkConfig networkConfig,
      SessionProvider sessionProvider,
      NetworkClient networkClient) {
    this.paramsPool = paramsPool;
    this.analyticsConfig = analyticsConfig;
    this.networkConfig = networkConfig;
    this.sessionProvider = sessionProvider;
    this.networkClient = networkClient;
  }
}
