/*
 * Builds the JNI-backed syncer and client. The syncer reads app state through a getter that
 * reports never foregrounded and asks the supplied provider for connectivity, and createClient
 * hands that same syncer to the native client.
 */
package com.facebook.rti.notifgateway

import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import java.util.concurrent.ScheduledExecutorService

/**
 * Factory for creating Native NotifGateway client components. This factory creates
 * implementations that rely on native JNI bridges.
 */
class NotifGatewayNativeClientFactory : NotifGatewayClientFactory {
  override fun createAppStateSyncer(networkOnlineProvider: () -> Boolean): IAppStateSyncer {
    val appStateGetter =
        NotifGatewayAppStateGetter(
            DefaultAppForegroundStateGetter(), NetworkOnlineStateGetter(networkOnlineProvider))
    return NotifGatewayAppStateSyncer(appStateGetter)
  }

  override fun createClient(
      executor: ScheduledExecutorService,
      idManager: TokenBindingProvider,
      appStateSyncer: IAppStateSyncer,
      endpointOverride: String,
      config: NotifGatewayDGWClientConfig,
      fbnsDgwLogger: AnalyticsLogger
  ): NotifGatewayStreamManager {
    // The cast requires a syncer made by createAppStateSyncer here; any other IAppStateSyncer
    // throws ClassCastException.
    return NotifGatewayNativeDGWClient(
        executor,
        idManager,
        appStateSyncer as NotifGatewayAppStateSyncer,
        endpointOverride,
        config,
        fbnsDgwLogger)
  }
}
