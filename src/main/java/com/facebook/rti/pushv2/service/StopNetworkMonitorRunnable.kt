/*
 * Stops the shared network monitor with the service context, then clears the reference.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog

internal class StopNetworkMonitorRunnable(private val delegate: FbnsServiceDelegateV2) : Runnable {

    override fun run() {
        DebugLog.debug("FbnsServiceDelegateV2", "Stopping network monitoring")
        FbnsServiceDelegateV2.getNetworkMonitor()?.stop(delegate.getServiceContext())
        // Clearing it means a later run finds no monitor and the safe call skips the stop.
        FbnsServiceDelegateV2.setNetworkMonitor(null)
    }

}
