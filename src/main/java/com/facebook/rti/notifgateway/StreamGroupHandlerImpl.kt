/*
 * Receives stream group callbacks from the native client and turns each into an analytics event
 * tagged with the token binding device id, with zero as the elapsed time. Key material signing
 * goes to the token binding provider. Success, an empty result and failure are each logged as a
 * separate event, and an empty array is returned instead of throwing.
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.streamgrouphandler.NotifGatewayStreamGroupHandler
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider

/**
 * StreamGroupHandler implementation for the native NGW client.
 * Logs stream group events and signs keying material with the token binding key.
 */
class StreamGroupHandlerImpl internal constructor(
    private val analytics: AnalyticsLogger,
    private val tokenBinding: TokenBindingProvider,
) : NotifGatewayStreamGroupHandler {
    override fun onStreamGroupError(
        status: Int,
        errorMessage: String,
    ) {
        val details =
            mapOf("message" to errorMessage, "code" to status.toString())
        analytics.logStreamEvent(
            "onStreamGroupError",
            "streamGroup",
            tokenBinding.getDeviceId(),
            0,
            details,
        )
    }

    override fun onStreamGroupMustDrain(status: Int) {
        val details =
            mapOf("reason" to status.toString())
        analytics.logStreamEvent(
            "onStreamGroupMustDrain",
            "streamGroup",
            tokenBinding.getDeviceId(),
            0,
            details,
        )
    }

    /**
     * Never throws: any exception, including the IOException the provider declares, is logged with
     * its stack trace and yields an empty array, so the caller sees the same result as an empty
     * binding.
     */
    override fun onSignKeyMaterial(data: ByteArray): ByteArray =
        try {
            // This local shadows the tokenBinding field for the rest of the try block.
            val tokenBinding = tokenBinding.getTokenBindingForEkm(data)
            if (tokenBinding.isEmpty()) {
                analytics.logExceptionEvent("token_binding_empty_response")
            } else {
                analytics.logExceptionEvent("token_binding_success")
            }
            tokenBinding
        } catch (e: Exception) {
            DebugLog.logError("NotifGatewayNativeDGWClient", e, "exception/tokenBindingError")
            analytics.logExceptionEvent("token_binding_failed", "${e.message} ${e.stackTraceToString()}")
            ByteArray(0)
        }

    override fun onTransportClosed() {
        analytics.logStreamEvent(
            "onTransportClosed",
            "streamGroup",
            tokenBinding.getDeviceId(),
            0,
        )
    }
}
