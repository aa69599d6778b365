package com.facebook.rti.pushv2.token

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.push.service.RegistrationState

/**
 * Callback for the case where we need to handle the cache updated successfully or not.
 *
 * @param packageName the calling package
 * @param token Token being registered
 * @param processor Processor - Register/Unregister processor
 * @param trigger registration trigger
 * @param appId app App ID
 * @param regReqTraceId trace id for this registration request
 */
internal class RegistrationCacheUpdateCallback internal constructor(
    private val packageName: String,
    private val token: String,
    private val processor: FbnsTokenRegistrationRequestProcessor,
    private val trigger: String?,
    private val appId: String,
    private val regReqTraceId: String
) : RegistrationState.BoolRetrievedCallback {

    /**
     * Runs after updateToken finishes. A token reaches the app only once the cache holds it.
     */
    override fun onBoolRetrieved(wasTokenUpdated: Boolean) {
        if (wasTokenUpdated) {
            // Update Cache Success (Async)
            DebugLog.debug(
                "FbnsTokenRegistrationRequestProcessor",
                "local_token_generation: cache updated; package=%s",
                packageName
            )
            // Broadcast comes before the success event, so a throw while sending skips that event.
            processor.buildAndSendBroadcast(
                packageName,
                "registered",
                token,
                trigger
            )
            processor.fbnsAnalyticsLogger.logEvent(
                "local_token_resp_success",
                packageName,
                appId,
                data = hashMapOf(
                    "tid" to regReqTraceId
                )
            )
        } else {
            // Update Cache Failed (Async)
            val error = "local_token_generation:cache_update_failed"
            // On failure the app receives no broadcast. Local generation schedules no retry
            // either, so this request ends here.
            processor.fbnsAnalyticsLogger.logEvent(
                "cache_update_fail",
                packageName,
                appId,
                data = hashMapOf("tid" to regReqTraceId),
                error = error
            )
            val errorMessage = "local_token_generation: cache_update_failed"
            // The error is logged, so nothing is raised to updateToken's caller.
            DebugLog.error("FbnsTokenRegistrationRequestProcessor", errorMessage)
        }
    }
}
