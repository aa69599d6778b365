package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.gateway.GatewayTypeManager
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import com.facebook.rti.pushv2.delivery.AckReceiveHelper
import com.facebook.rti.pushv2.token.FbnsTokenRegistrationRequestProcessor

/**
 * Callback for NotifGateway stream events (connection, etc)
 */
class GatewayConnectionCallbackImpl internal constructor(
    private val tokenRegistrationProcessor: FbnsTokenRegistrationRequestProcessor,
    private val gatewayTypeManager: GatewayTypeManager,
    private val ackReceiveHelper: AckReceiveHelper,
    private val skipGatewayUpdate: Boolean,
    private val ngwConnectedBroadcastSender: () -> Unit,
) : StreamConnectionCallback {
    /**
     * Callback when stream is ready. When the reg request stream is ready, the NGW connected
     * broadcast is sent and tokens are re-registered if needed. When the ack stream is ready,
     * the ack queue is flushed.
     */
    override fun onStreamReady(streamName: String) {
        // Only the registration request stream and the ack stream trigger work here. Ready events
        // for any other stream are ignored.
        if (streamName == "/fbns_reg_req") {
            // The broadcast goes out before any re-registration. Any exception from the sender is
            // caught, so a failing broadcast never stops the token checks below.
            sendNgwConnectedBroadcast()
            // For the DGW gateway type, every ready event of this stream re-registers all apps
            // unless skipGatewayUpdate is set. Token expiry is checked only for other gateway
            // types.
            if (gatewayTypeManager.isNonMqttGateway(NOTIFICATION_GATEWAY_DGW)) {
                // gateway type is DGW: force re-registration unless skipped
                if (!skipGatewayUpdate) {
                    DebugLog.debug(
                        TAG,
                        "Found update in Gateway Type. Triggering forced token re-registration"
                    )
                    tokenRegistrationProcessor.reregisterAllApps(
                        "fbns_gateway_update"
                    )
                }
            } else {
                // check expired items
                if (tokenRegistrationProcessor.hasExpiredToken()) {
                    DebugLog.debug(
                        TAG,
                        "Found some tokens registered with older key pair. " +
                            "Triggering forced token re-registration"
                    )
                    // A single expired app causes every registered app to be re-registered, not
                    // just the expired one.
                    tokenRegistrationProcessor.reregisterAllApps("fbns_token_expired")
                }
            }
        } else if (streamName == "/fbns_msg_ack") {
            // flush ack queue
            ackReceiveHelper.flushAcks()
        }
    }

    /**
     * Catches any Exception so onStreamReady always goes on to the token checks.
     */
    private fun sendNgwConnectedBroadcast() {
        try {
            ngwConnectedBroadcastSender()
        } catch (e: Exception) {
            DebugLog.exception(
                TAG,
                e,
                "Failed to send NGW connected broadcast"
            )
        }
    }

    override fun onStreamClosed(streamName: String) {
    }

    companion object {
        private const val TAG = "NotifGatewayStreamConnectionCallbackImpl"
        private const val NOTIFICATION_GATEWAY_DGW = "DGW"
    }
}
