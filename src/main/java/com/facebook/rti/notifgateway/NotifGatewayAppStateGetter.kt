/*
 * Exposes foreground and network-connectivity state by forwarding each query to one of two
 * injected getters, so the values are read fresh on every call.
 */
package com.facebook.rti.notifgateway

import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
class NotifGatewayAppStateGetter(
    private val appForegroundStateGetter: AppForegroundStateGetter,
    private val appNetworkStateGetter: AppNetworkStateGetter
) {
    interface AppForegroundStateGetter {
        val isForegrounded: Boolean
    }

    interface AppNetworkStateGetter {
        val isConnected: Boolean
    }

    fun isAppForegrounded(): Boolean {
        return appForegroundStateGetter.isForegrounded
    }

    fun isNetworkConnected(): Boolean {
        return appNetworkStateGetter.isConnected
    }
}
