/*
 * Translates network callbacks into DGW app-state events broadcast to the notifier's observers;
 * the Kotlin client factory reads the notifier back from this syncer to wire it into the client.
 */
package com.facebook.rti.notifgateway

import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.AppStateNotifier
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer

/** A Kotlin-native implementation of [IAppStateSyncer] that notifies [AppStateObserver]. */
class NotifGatewayKotlinAppStateSyncer(val appStateListener: AppStateNotifier) : IAppStateSyncer {

  override fun notifyNetworkStateChange(isOnline: Boolean) {
    // No previous state is kept, so two offline calls in a row emit two CONNECTIVITY_LOST events.
    val event =
        if (isOnline) {
          AppStateEvent.CONNECTIVITY_RESTORED
        } else {
          AppStateEvent.CONNECTIVITY_LOST
        }
    appStateListener.notifyObservers(event)
  }

  override fun notifyBandwidthChange(timestamp: Long, bandwidth: Long) {
    // Bandwidth changes are ignored.
  }

  override fun notifyNewInterface(timestamp: Long, networkType: Int, interfaceName: String) {
    appStateListener.notifyObservers(AppStateEvent.NETWORK_INTERFACE_SWITCH)
  }
}
