/*
 * Turns network monitor callbacks into network-state notifications for the app-state syncer. A
 * shared connected flag is switched with compare-and-set, so only a real change queues a runnable
 * on the dispatch thread. Repeated callbacks in the same direction do nothing. Generic
 * state-change callbacks are ignored.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.gatewayclients.NetworkConnectivity
import com.facebook.gatewayclients.NetworkMonitor

class NetworkStateListener internal constructor(private val delegate: FbnsServiceDelegateV2) : NetworkMonitor.Callback {

    override fun onNetworkStateChange(networkEnum: Int) = Unit

    override fun onNetworkAvailable() {
        DebugLog.debug("FbnsServiceDelegateV2", "networkAvailable")
        // Only the false-to-true change dispatches, so a second available callback is dropped.
        if (FbnsServiceDelegateV2.getConnectedFlag().compareAndSet(false, true)) {
            FbnsServiceDelegateV2.getDispatchThread().execute(NetworkAvailableRunnable)
        }
    }

    override fun onNetworkUnavailable() {
        DebugLog.debug("FbnsServiceDelegateV2", "networkUnavailable")
        val ctx = delegate.getContext()
        // An unavailable callback is ignored while the context still reports connectivity, so the
        // flag stays true.
        if (NetworkConnectivity.isConnected(ctx)) {
            return
        }

        if (FbnsServiceDelegateV2.getConnectedFlag().compareAndSet(true, false)) {
            FbnsServiceDelegateV2.getDispatchThread().execute(NetworkUnavailableRunnable)
        }
    }
}
