/*
 * Acknowledges payloads by publishing them through the shared gateway client. Unlike the ping and
 * token senders, it first waits on the delegate for the client to be ready. If waiting fails, the
 * listener gets CLIENT_NOT_INITIALIZED instead.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener

class GatewayAckHandler internal constructor(private val delegate: FbnsServiceDelegateV2) : AcknowledgementHandler {

    override fun acknowledge(payload: ByteArray, callback: GatewayListener?) {
        if (FbnsServiceDelegateV2.awaitGatewayClient(delegate)) {
            DebugLog.debug(TAG, "Gateway client initialized. Acknowledgement processing started.")
            // Publish results reach the listener through the gateway client.
            FbnsServiceDelegateV2.getGatewayClient()?.publish(payload, callback)
        } else {
            DebugLog.debug(TAG, "gateway client is not initialized. acknowledgement failed.")
            callback?.onError(GatewayError.CLIENT_NOT_INITIALIZED, "Gateway client is not initialized")
        }
    }

    companion object {
        /**
         * Shares the delegate's tag so these logs group with the service's own.
         */
        private const val TAG: String = "FbnsServiceDelegateV2"
    }
}
