/*
 * Routes payloads that arrive on notification gateway streams to the right handler. Bytes on the
 * two notification streams become a notification message for the notification processor. Bytes on
 * the registration stream become a registration response for the token response handler. Any other
 * stream name is logged and reported to analytics as unexpected. A JSONException from any branch
 * is caught in one place, logged as a warning and reported through a shared helper, so a malformed
 * payload does not leave the callback.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.notifgateway.interfaces.StreamDataCallback
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.delivery.NotificationProcessor
import com.facebook.rti.pushv2.token.TokenRegistrationResponseHandler
import com.facebook.rti.push.service.NotificationMessage
import com.facebook.rti.push.service.RegistrationResponse
import org.json.JSONException

/**
 * Callback for NotifGateway stream events (data, etc)
 */
class GatewayDataCallbackImpl internal constructor(
    private val notificationProcessor: NotificationProcessor,
    private val tokenRegResponseHandler: TokenRegistrationResponseHandler,
    private val fbnsAnalyticsLogger: FbnsAnalyticsLogger
) : StreamDataCallback {

    /**
     * When an incoming message from /fbns_msg, /fbns_msg_hp or /fbns_reg_req, call the appropriate handlers
     */
    override fun onDataReceived(streamName: String, data: ByteArray) {
        DebugLog.debug(TAG, "onDataPayload; stream = %s", streamName)
        try {
            when (streamName) {
                "/fbns_msg", "/fbns_msg_hp" -> {
                    // Normal and high-priority notifications share one path, and Kotlin's
                    // String(data) decodes the bytes as UTF-8.
                    val notificationMessage = NotificationMessage.deserialize(
                        String(data),
                    )
                    notificationProcessor.onNotificationReceived(notificationMessage)
                }
                "/fbns_reg_req" -> {
                    // Data arriving on the registration request stream is parsed as a registration
                    // response, not as a request.
                    val registrationResponse = RegistrationResponse.deserialize(
                        String(data),
                    )
                    tokenRegResponseHandler.handleRegisterResponse(registrationResponse)
                }
                else -> {
                    DebugLog.error(
                        TAG,
                        "receive/publish/wrong_stream; stream=%s",
                        streamName
                    )
                    // An unknown stream is reported twice: once as a failure keyed by the stream
                    // name, and once as a flagged event that carries the name under "sn".
                    fbnsAnalyticsLogger.logFailure(
                        "unexpected_stream",
                        streamName
                    )
                    fbnsAnalyticsLogger.logEventWithFlag(
                        "unexpected_stream",
                        true,
                        "",
                        "",
                        hashMapOf("sn" to streamName)
                    )

                }
            }
        } catch (e: JSONException) {
            DebugLog.warn(
                TAG,
                e,
                "receive/publish/payload_exception; stream=%s",
                streamName
            )
            // Only JSONException is caught here; any other exception from deserializing or from
            // the handlers reaches the caller of onDataReceived.
            reportJsonParseError(streamName, e)
        }
    }

    private fun reportJsonParseError(streamName: String, e: Exception) {
        fbnsAnalyticsLogger.logFailure(
            "json_parse_error",
            streamName
        )
        // This matches the unexpected-stream event, except that the exception message goes where
        // that event passes an empty string.
        fbnsAnalyticsLogger.logEventWithFlag(
            "json_parse_error",
            true,
            e.message,
            "",
            hashMapOf("sn" to streamName)
        )
    }

    companion object {
        private const val TAG =
            "NotifGatewayStreamDataCallbackImpl"
    }

}
