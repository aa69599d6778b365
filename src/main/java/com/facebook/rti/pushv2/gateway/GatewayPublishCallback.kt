/*
 * Bridges gateway publish results to an optional GatewayListener. An ack becomes onReady. A send
 * failure goes first to the listener as PUBLISH_FAILED. It is then logged as an onPublishFailure
 * stream event and may end with a client disconnect, depending on config.
 */
package com.facebook.rti.pushv2.gateway

import com.facebook.rti.notifgateway.interfaces.PublishCallback

class GatewayPublishCallback internal constructor(
      private val callback: GatewayListener?,
      private val transactionId: String?,
      private val client: GatewayClientUtils,
      private val publishTag: String
) : PublishCallback {
    override fun onMessageAcked() { callback?.onReady() }

    override fun onSendFailure(failureReason: String) {

        callback?.onError(GatewayError.PUBLISH_FAILED, failureReason)

        // Insertion order is kept, so the log always holds reason first and then tid, which is
        // added only for a non-empty transaction id.
        val metaInfo: MutableMap<String, String> = LinkedHashMap()
        metaInfo["reason"] = failureReason
        if (!transactionId.isNullOrEmpty()) metaInfo["tid"] = transactionId

        client.getEventLogger()
            .logStreamEvent("onPublishFailure", publishTag, client.getGatewayClientTag(), 0L, metaInfo)

        // The disconnect happens only when the client's config enables reconnecting after a
        // publish failure.
        if (client.getConfig().reconnectStreamOnPublishFailure) {
            client.disconnect(failureReason, true)
        }
    }
}
