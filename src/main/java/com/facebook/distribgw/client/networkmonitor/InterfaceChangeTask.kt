/*
 * Executor task that reports a network's interface to the monitor after the callback sees a change
 * of transport. It runs later than the event that created it. It first checks that the callback
 * still tracks the same network with the same transport, and does nothing otherwise. It then reads
 * the link properties for the interface name and reports inside a tracing section.
 */
package com.facebook.distribgw.client.networkmonitor

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.facebook.debug.tracer.Tracer

internal class InterfaceChangeTask(
    private val callback: DgwNetworkCallback,
    private val network: Network,
    private val transportType: Int,
    private val connectivityManager: ConnectivityManager,
    private val monitor: DgwNetworkMonitor,
    private val capabilities: NetworkCapabilities,
) : Runnable {
    override fun run() {
        if (callback.networkHandle == network.networkHandle && callback.transport == transportType) {
            try {
                Tracer.beginSectionWithArg("DGWNewInterface%d", callback.transport)
                // Null link properties are reported with an empty interface name.
                val linkProperties = connectivityManager.getLinkProperties(network)
                // The values just checked are reported: the callback's fields may be reset by a
                // loss in the meantime.
                monitor.notifyInterface(
                    network.networkHandle,
                    transportType,
                    capabilities,
                    linkProperties?.interfaceName ?: "",
                )
            } finally {
                Tracer.endSection()
            }
        }
    }
}
