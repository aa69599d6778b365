package com.facebook.rti.notifgateway

import android.os.Process

/**
 * Background thread wrapper for the native event loop.
 */
internal class EvLoopRunner(
    private val client: NotifGatewayNativeDGWClient,
) : Runnable {
    override fun run() {
        // Priority is set before entering the loop so it applies to the whole run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        client.runEVLoop()
    }
}
