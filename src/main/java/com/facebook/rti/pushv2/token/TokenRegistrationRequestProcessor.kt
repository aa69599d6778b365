package com.facebook.rti.pushv2.token

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener

/**
 * Listens for the gateway's outcome for one registration publish and logs analytics through the
 * owning processor. The event carries the package, token and transaction id.
 */
class TokenRegistrationRequestProcessor(
    private val owner: FbnsTokenRegistrationRequestProcessor,
    private val packageName: String,
    private val token: String,
    private val transactionId: String
) : GatewayListener {
    override fun onReady() {
        DebugLog.info("FbnsTokenRegistrationRequestProcessor", "service/register/publish/success")
        // Logged when the gateway reports ready, tagged with the transaction id so it can be
        // matched to its request.
        owner.fbnsAnalyticsLogger.logEvent(
            "reg_sent_success",
            packageName,
            token,
            data = mapOf("tid" to transactionId)
        )
    }

    override fun onError(error: GatewayError, message: String?) {
        DebugLog.info("FbnsTokenRegistrationRequestProcessor", "service/register/publish/failed")
        // The error name and the possibly null message are joined into the event's message text.
        owner.fbnsAnalyticsLogger.logEvent(
            "reg_sent_fail",
            packageName,
            token,
            "Error: " + error.name + ", message: " + message,
            data = mapOf("tid" to transactionId)
        )
    }
}
