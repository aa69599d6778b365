package com.facebook.rti.notifgateway

import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ScheduledExecutorService

/**
 * Factory for creating NotifGateway client components.
 * This allows switching between native (JNI/C++) and Kotlin implementations.
 */
interface NotifGatewayClientFactory {
  /**
   * Creates an app state syncer.
   */
  fun createAppStateSyncer(networkOnlineProvider: () -> Boolean): IAppStateSyncer

  /**
   * Creates a DGW client.
   *
   * @param executor            Scheduled executor to use to start the client.
   * @param idManager           Token binding provider used to identify this client to DGW.
   * @param appStateSyncer      The app state syncer to bootstrap the client with.
   * @param endpointOverride    DGW endpoint to override the default one with.
   * @param config              Additional client configuration.
   * @param fbnsDgwLogger       Logger for DGW events.
   * @return the stream manager of the created client.
   */
  @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
  fun createClient(
      executor: ScheduledExecutorService,
      idManager: TokenBindingProvider,
      appStateSyncer: IAppStateSyncer,
      endpointOverride: String,
      config: NotifGatewayDGWClientConfig,
      fbnsDgwLogger: AnalyticsLogger
  ): NotifGatewayStreamManager
}
