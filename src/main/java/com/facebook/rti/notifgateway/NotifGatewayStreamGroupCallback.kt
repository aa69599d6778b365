/*
 * Reports stream-group lifecycle for the Kotlin DGW client: errors and drain notices go to the
 * client's analytics logger as stream events tagged streamGroup, keyed by the device id with a
 * zero elapsed time, while readiness is only debug-logged.
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.experimental.kotlin.client.DrainReason
import com.facebook.distribgw.experimental.kotlin.client.StreamGroupListener
import com.facebook.rti.notifgateway.NotifGatewayKotlinDGWClient.Companion.LOG_TAG

internal class NotifGatewayStreamGroupCallback(private val client: NotifGatewayKotlinDGWClient) :
    StreamGroupListener {
  /**
   * Errors are also logged as warnings, and the code is stringified into extraData next to the
   * message.
   */
  override fun onStreamError(errorCode: Int, message: String) {
    DebugLog.warn(LOG_TAG, "onStreamGroupError: %s", message)
    client.fbnsDgwLogger.logStreamEvent(
        eventType = "onStreamGroupError",
        streamName = "streamGroup",
        requestUuid = client.idManager.getDeviceId(),
        timeSinceStartMs = 0,
        extraData =
            mapOf(
                "message" to message,
                "code" to errorCode.toString(),
            ),
    )
  }

  override fun onDrain(drainReason: DrainReason) {
    client.fbnsDgwLogger.logStreamEvent(
        eventType = "onStreamGroupMustDrain",
        streamName = "streamGroup",
        requestUuid = client.idManager.getDeviceId(),
        timeSinceStartMs = 0,
        extraData = mapOf("reason" to drainReason.value.toString()),
    )
  }

  override fun onReady() {
    DebugLog.debug(LOG_TAG, "onStreamGroupCreation")
  }
}
