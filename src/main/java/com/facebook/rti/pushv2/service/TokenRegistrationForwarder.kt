/*
 * Sends token registration payloads to a gateway topic. It checks once for the shared client; when
 * the client is missing, it logs and reports CLIENT_NOT_INITIALIZED to the optional listener.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener
import com.facebook.rti.pushv2.token.PayloadSender

class TokenRegistrationForwarder internal constructor() : PayloadSender {
    override fun send(payload: ByteArray, callback: GatewayListener?, topic: String?) {
        if (FbnsServiceDelegateV2.getGatewayClient() == null) {
            DebugLog.debug("FbnsServiceDelegateV2", "gateway client is not initialized. token registration failed.")
            callback?.onError(GatewayError.CLIENT_NOT_INITIALIZED, "Gateway client is not initialized")
        } else {
            // The topic may be null and is passed to publishToTopic unchanged.
            FbnsServiceDelegateV2.getGatewayClient()?.publishToTopic(payload, callback, topic)
        }
    }
}
