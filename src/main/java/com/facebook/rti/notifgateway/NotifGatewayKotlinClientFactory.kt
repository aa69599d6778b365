/*
 * Builds the pure-Kotlin syncer and DGW client and ties them together: the syncer's
 * AppStateNotifier becomes the client's app-state observer, so network events fed to the syncer
 * reach the client. The two calls are meant to be paired, since createClient expects the syncer
 * this factory created.
 */
package com.facebook.rti.notifgateway

import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateNotifier
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ScheduledExecutorService

/**
 * Factory for creating Kotlin NotifGateway client components. This factory creates pure Kotlin
 * implementations that do not rely on native JNI bridges.
 */
class NotifGatewayKotlinClientFactory : NotifGatewayClientFactory {

  override fun createAppStateSyncer(networkOnlineProvider: () -> Boolean): IAppStateSyncer {
    // Each call makes a fresh notifier, so every syncer and the client built from it share their
    // own notifier.
    return NotifGatewayKotlinAppStateSyncer(AppStateNotifier())
  }

  @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
  override fun createClient(
      executor: ScheduledExecutorService,
      idManager: TokenBindingProvider,
      appStateSyncer: IAppStateSyncer,
      endpointOverride: String,
      config: NotifGatewayDGWClientConfig,
      fbnsDgwLogger: AnalyticsLogger
  ): NotifGatewayStreamManager {
    // The cast throws ClassCastException for any syncer not produced by this factory's
    // createAppStateSyncer.
    return NotifGatewayKotlinDGWClient(
        executor,
        idManager,
        endpointOverride,
        config,
        fbnsDgwLogger,
        (appStateSyncer as NotifGatewayKotlinAppStateSyncer).appStateListener)
  }
}
