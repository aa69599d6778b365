/*
 * Executor task that passes one downstream and upstream bandwidth pair, captured by the network
 * callback, on to the app state syncer.
 */
package com.facebook.distribgw.client.networkmonitor

internal class BandwidthTask(
    private val monitor: DgwNetworkMonitor,
    private val downstreamBandwidth: Long,
    private val upstreamBandwidth: Long,
) : Runnable {
    override fun run() {
        monitor.appStateSyncer.notifyBandwidthChange(downstreamBandwidth, upstreamBandwidth)
    }
}
