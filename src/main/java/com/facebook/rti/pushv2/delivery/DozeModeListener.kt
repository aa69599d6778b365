/*
 * Subscribes to the device idle mode changed broadcast and, on each one, asks
 * DozeModeReceiveHelper to push the current state to the gateway client.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayClient
import com.facebook.secure.receiver.ReceiverCallback
import com.facebook.secure.receiver.ReceiverInfo

// Applies the current doze state to the gateway client whenever device idle mode changes
class DozeModeListener(
    private val helper: DozeModeReceiveHelper,
    private val dozeStateListener: GatewayClient?
) : ReceiverCallback {
    override fun onReceive(context: Context, intent: Intent, receiver: ReceiverInfo) {
        DebugLog.debug("FbnsDozeModeReceiveHelper", "Device power changed action:" + intent.action)
        // The intent's contents are ignored. The helper reads idle state fresh from PowerManager,
        // so every matching broadcast triggers a full re-evaluation.
        DozeModeReceiveHelper.applyDozeState(helper, dozeStateListener)
    }

    override fun getIntentFilters(): ArrayList<IntentFilter> {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED")
        return arrayListOf(intentFilter)
    }
}
