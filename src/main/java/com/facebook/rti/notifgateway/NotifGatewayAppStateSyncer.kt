/*
 * Relays app-state events to native code. The constructor passes the state getter into native
 * initialization. Interface, network and foreground changes go to external methods, while
 * bandwidth changes are discarded.
 */
package com.facebook.rti.notifgateway

import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import com.facebook.simplejni.NativeHolder

@DoNotStrip
class NotifGatewayAppStateSyncer(appStateGetter: NotifGatewayAppStateGetter) :
    IAppStateSyncer {
    /**
     * Holds the native object created in init, which the instance keeps for its whole lifetime.
     */
    private val mNativeHolder: NativeHolder

    init {
        mNativeHolder = initNativeHolder(appStateGetter)
    }

    private external fun initNativeHolder(
        appStateGetter: NotifGatewayAppStateGetter
    ): NativeHolder

    override external fun notifyNewInterface(
        interface_id: Long,
        interface_type: Int,
        interface_subtype: String
    )

    /**
     * Returns Unit without calling native code, so bandwidth counts are dropped.
     */
    override fun notifyBandwidthChange(bytes_sent: Long, bytes_received: Long) = Unit
    override external fun notifyNetworkStateChange(is_bg_network: Boolean)

    external fun notifyForegroundStateChange(is_in_foreground: Int)

    /**
     * Converts the AppState enum to its Int value and calls the external overload.
     */
    fun notifyForegroundStateChange(state: IAppStateSyncer.AppState) {
        notifyForegroundStateChange(state.value)
    }

    companion object {
        /**
         * The native library is loaded when the class initializes, before any constructor or
         * external method runs.
         */
        init {
            NotifGatewayNativeLoader.loadLibrary()
        }
    }
}
