/*
 * Checks a server response to a token registration and decides what happens to it. It rejects
 * responses with a missing package name first. Next it passes server errors to the registration
 * state, then rejects responses with an empty token. Only a response that clears all three checks
 * has its token stored. Storage finishes asynchronously through TokenCacheUpdateCallback, which
 * reads this handler's internal retry, broadcast sender, logger and broadcast flag.
 */
package com.facebook.rti.pushv2.token

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.push.service.RegistrarRetry
import com.facebook.rti.push.service.RegistrationResponse
import com.facebook.rti.push.service.RegistrationState
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.common.FbnsBroadcastSender

class TokenRegistrationResponseHandler(
    private val registrationState: RegistrationState,
    internal val registrarRetry: RegistrarRetry,
    internal val broadcastSender: FbnsBroadcastSender,
    internal val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
    internal val broadcastEnabled: Boolean
) {
    companion object {
        const val TAG = "FbnsTokenRegistrationResponseHandler"
    }

    fun handleRegisterResponse(registerResponse: RegistrationResponse) {
        // A null or empty package name cannot be tied to any registration, so nothing is stored
        // and no error is recorded in the state.
        if (registerResponse.packageName.isNullOrEmpty()) {
            DebugLog.e(TAG, "registration response: empty package_name")
            fbnsAnalyticsLogger.logFailure("resp_fail", "invalid_package_name")
            fbnsAnalyticsLogger.logEvent(
                "resp_fail",
                registerResponse.packageName,
                message = "invalid input: empty package_name"
            )
        } else if (!registerResponse.error.isNullOrEmpty()) {
            // The error is checked before the token, so a response carrying both is treated as a
            // failure and its token is ignored.
            fbnsAnalyticsLogger.logFailure("resp_fail", "register_response_error")
            fbnsAnalyticsLogger.logEvent(
                "resp_fail",
                registerResponse.packageName,
                message = "server response with error: " + registerResponse.error
            )
            registrationState.onRegistrationError(registerResponse.packageName)
        } else {
            // An empty token with no error is only logged. The registration state is not changed,
            // and onRegistrationError is not called.
            if (registerResponse.token.isNullOrEmpty()) {
                DebugLog.e(TAG, "registration response: empty_token")
                fbnsAnalyticsLogger.logFailure("resp_fail", "empty_token")
                fbnsAnalyticsLogger.logEvent(
                    "resp_fail",
                    registerResponse.packageName,
                    message = "server response with invalid token"
                )
            } else {
                cacheToken(registerResponse)
            }
        }
    }

    private fun cacheToken(registerResponse: RegistrationResponse) {
        // The outcome arrives later through the callback, which cancels the retry and broadcasts
        // only if the cache write succeeded.
        registrationState.updateToken(
            registerResponse.packageName,
            registerResponse.token,
            TokenCacheUpdateCallback(registerResponse, this)
        )
    }
}
