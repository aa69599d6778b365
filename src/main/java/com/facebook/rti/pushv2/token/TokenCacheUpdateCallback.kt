/*
 * Runs once the registration state reports whether a newly received token was written to its
 * cache. On success it stops any pending registration retry for the package. It then broadcasts a
 * "registered" intent carrying the token to that package, using the handler's sender and
 * stopped-package setting, and logs the outcome. On failure it only logs, so no broadcast is sent
 * and the retry is left in place.
 */
package com.facebook.rti.pushv2.token

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.push.service.RegistrationResponse
import com.facebook.rti.push.service.RegistrationState
import com.facebook.rti.pushv2.intent.IntentFactory
import com.facebook.rti.pushv2.intent.PushIntentData

class TokenCacheUpdateCallback(
    private val response: RegistrationResponse,
    private val handler: TokenRegistrationResponseHandler
) : RegistrationState.BoolRetrievedCallback {
    override fun onBoolRetrieved(success: Boolean) {
        if (success) {
            DebugLog.info(
                TokenRegistrationResponseHandler.TAG,
                "registration response: token cache updated; package=%s",
                response.packageName
            )
            // The retry is cancelled only after the token is stored, so a failed cache write still
            // leaves the retry pending.
            handler.registrarRetry.cancelRetry(response.packageName)
            val intentData = PushIntentData.Builder()
                .setReceiverPackageName(response.packageName)
                .setMessageType("registered")
                .setMessageData(response.token)
                .setTrigger("unknown")
                .setAllowIntentOnStoppedPackage(handler.broadcastEnabled)
                .invoke()
            val intent = IntentFactory.createIntent(intentData)
            val sendingResult = handler.broadcastSender.send(intent)
            // Any result other than BROADCAST_SENT is logged as a failure. "resp_success" is still
            // logged after it, because the token itself was cached.
            if (sendingResult.result != CrossPackageOperationResult.BROADCAST_SENT) {
                handler.fbnsAnalyticsLogger.logFailure(
                    "token_broadcast_fail",
                    response.packageName + "_register_response"
                )
            }
            handler.fbnsAnalyticsLogger.logEvent(
                "resp_success",
                response.packageName
            )
        } else {
            handler.fbnsAnalyticsLogger.logEvent(
                "cache_update_fail",
                response.packageName
            )
            DebugLog.e(
                TokenRegistrationResponseHandler.TAG,
                "registration response: cache_update_failed"
            )
        }
    }
}
