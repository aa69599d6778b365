/*
 * Sends ping payloads as gateway requests. It checks once for the shared gateway client without
 * waiting; when the client is absent, it logs and reports CLIENT_NOT_INITIALIZED to the optional
 * listener.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.delivery.PingPublisher
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener

class GatewayPingPublisher internal constructor() : PingPublisher {

    override fun publish(payload: ByteArray, callback: GatewayListener?) {
        if (FbnsServiceDelegateV2.getGatewayClient() == null) {
            DebugLog.debug("FbnsServiceDelegateV2", "gateway client is not initialized. ping publish failed.")
            callback?.onError(GatewayError.CLIENT_NOT_INITIALIZED, "Gateway client is not initialized")
        } else {
            // Pings use sendRequest, not publish as acknowledgements do.
            FbnsServiceDelegateV2.getGatewayClient()?.sendRequest(payload, callback)
        }
    }

}
