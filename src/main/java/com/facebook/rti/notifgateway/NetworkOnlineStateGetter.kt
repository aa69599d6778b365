/*
 * Answers the network-state query by calling the supplied provider on every read.
 */
package com.facebook.rti.notifgateway

class NetworkOnlineStateGetter(
    private val networkOnlineProvider: () -> Boolean,
) : NotifGatewayAppStateGetter.AppNetworkStateGetter {
  override val isConnected: Boolean
    get() = networkOnlineProvider()
}
