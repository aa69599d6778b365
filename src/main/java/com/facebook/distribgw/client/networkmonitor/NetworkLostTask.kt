package com.facebook.distribgw.client.networkmonitor

import com.facebook.debug.tracer.Tracer

internal class NetworkLostTask(
    private val callback: DgwNetworkCallback,
    private val monitor: DgwNetworkMonitor,
) : Runnable {
    /**
     * Skipped if a new network became available before this ran. The report is handle 0 with
     * transport 0 and an empty name.
     */
    override fun run() {
        try {
            Tracer.beginSection("DGWNetworkLost")
            // If we lost a network but we are still connected through another one we will not notify
            if (callback.networkHandle == 0L && !callback.isOnline) {
                monitor.notifyInterface(0L, 0)
            }
        } finally {
            Tracer.endSection()
        }
    }
}
