package com.facebook.distribgw.client.networkmonitor

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.facebook.debug.logging.DebugLog
import com.facebook.debug.logging.errors.ErrorLog

/** Tracks the default network and reports interface and bandwidth changes through the monitor. */
class DgwNetworkCallback(
    private val monitor: DgwNetworkMonitor,
    private val connectivityManager: ConnectivityManager,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Volatile because the callback thread writes it while executor tasks read it to drop stale
     * results. 0 means no network is tracked.
     */
    @Volatile
    internal var networkHandle: Long = 0L

    /**
     * Last downstream value sent to the syncer. It is not reset on loss, so an equal value on the
     * next network is not re-sent.
     */
    private var downstreamKbps: Long = 0L

    /**
     * Reset to TRANSPORT_NOT_SET on loss, so the next tracked network's transport always counts as
     * a change. NetworkAvailableTask also writes it from the executor.
     */
    internal var transport: Int = 0

    /**
     * Wi-Fi takes precedence when a network has both Wi-Fi and cellular transports. VPN and all
     * other transports map to TRANSPORT_OTHER. Null gives TRANSPORT_NOT_SET.
     */
    fun transportType(networkCapabilities: NetworkCapabilities?): Int {
        return if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                TRANSPORT_WIFI
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TRANSPORT_CELLULAR
                } else {
                    TRANSPORT_OTHER
                }
            }
        } else {
            TRANSPORT_NOT_SET
        }
    }

    /**
     * Stores the handle of the network that became available. The task started here discards its
     * result if the stored handle changed in the meantime.
     */
    override fun onAvailable(network: Network) {
        DebugLog.d(TAG, "Network available %s", network)
        networkHandle = network.networkHandle
        // Only on API < 26; newer versions rely on onCapabilitiesChanged to report the interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            monitor.executor.execute(
                NetworkAvailableTask(
                    this,
                    network.networkHandle,
                    connectivityManager,
                    network,
                    monitor,
                )
            )
        }
    }

    /**
     * We will discard results from this call if the network lost is different from the one
     * registered.
     */
    override fun onLost(network: Network) {
        DebugLog.d(TAG, "Network lost %s", network)
        // Losing any network other than the tracked one is ignored, so it cannot clear the current
        // default.
        if (networkHandle == network.networkHandle) {
            networkHandle = 0L
            transport = TRANSPORT_NOT_SET
            monitor.executor.execute(NetworkLostTask(this, monitor))
        }
    }

    /**
     * We will notify the syncer right here if the transport changed, but we will not pick up any
     * network that's not the one registered.
     * If there is a change in the downstream bandwidth we will notify the syncer from here too.
     */
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        DebugLog.v(TAG, "Capabilities for %s changed to %s", network, networkCapabilities)
        // Updates from other networks, or from networks without internet capability, are ignored.
        if (
            networkHandle == network.networkHandle &&
            networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET,
            )
        ) {
            val transportType = transportType(networkCapabilities)
            // A new interface is reported only when the transport class changes. Moving between
            // two networks with the same transport reports nothing here.
            if (transportType != transport) {
                transport = transportType
                monitor.executor.execute(
                    InterfaceChangeTask(
                        this,
                        network,
                        transportType,
                        connectivityManager,
                        monitor,
                        networkCapabilities,
                    ),
                )
            }
            val downstreamBandwidthKbps = networkCapabilities.linkDownstreamBandwidthKbps.toLong()
            val upstreamBandwidthKbps = networkCapabilities.linkUpstreamBandwidthKbps.toLong()
            // Only a downstream change triggers a report. The upstream value rides along, so a
            // change in upstream alone is never sent.
            if (downstreamKbps != downstreamBandwidthKbps) {
                downstreamKbps = downstreamBandwidthKbps
                monitor.executor.execute(BandwidthTask(monitor, downstreamBandwidthKbps, upstreamBandwidthKbps))
            }
        }
    }

    /**
     * Whether the active network is connected; false if the check fails.
     */
    val isOnline: Boolean
        get() {
            return try {
                connectivityManager.activeNetworkInfo?.isConnected ?: false
            } catch (e: RuntimeException) {
                ErrorLog.report(TAG, "Failed to check if network is online", e)
                false
            }
        }

    @Suppress("EmptyFunctionBlock")
    override fun onLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties,
    ) {
    }

    companion object {
        private const val TAG = "DgwNetworkMonitor"
        /**
         * These codes are passed to the syncer as transportType. NetworkLostTask sends 0 literally
         * for TRANSPORT_NOT_SET.
         */
        private const val TRANSPORT_NOT_SET = 0
        private const val TRANSPORT_WIFI = 1
        private const val TRANSPORT_CELLULAR = 2
        private const val TRANSPORT_OTHER = 4
    }
}
