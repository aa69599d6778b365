/*
 * Executor task that reports the interface of a network that just became available; the callback
 * starts it only below API 26. It does nothing once the callback's stored handle differs from the
 * one captured at creation.
 */
package com.facebook.distribgw.client.networkmonitor

import android.net.ConnectivityManager
import android.net.Network
import com.facebook.debug.tracer.Tracer

internal class NetworkAvailableTask(
    private val callback: DgwNetworkCallback,
    private val networkHandle: Long,
    private val connectivityManager: ConnectivityManager,
    private val network: Network,
    private val monitor: DgwNetworkMonitor,
) : Runnable {
    override fun run() {
        try {
            Tracer.beginSection("DGWNetworkAvailable")
            if (callback.networkHandle == networkHandle) {
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                // Storing the transport means a later onCapabilitiesChanged with the same
                // transport starts no second interface report.
                callback.transport = callback.transportType(capabilities)
                val linkProperties = connectivityManager.getLinkProperties(network)
                monitor.notifyInterface(
                    callback.networkHandle,
                    callback.transport,
                    capabilities,
                    linkProperties?.interfaceName ?: "",
                )
            }
        } finally {
            Tracer.endSection()
        }
    }
}
