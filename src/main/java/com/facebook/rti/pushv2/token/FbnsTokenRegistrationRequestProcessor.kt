/*
 * Coordinates push token registration for client packages. A register intent is answered from the
 * cached token when one exists. Otherwise registerToken checks the app id, arms a retry, records
 * the app, reads the token-binding key and timestamp, and then does one of two things. It either
 * encodes a token locally, finishing asynchronously through a cache-update callback, or publishes
 * a JSON request to the gateway with a per-request listener. Results and most errors reach the
 * requesting package through buildAndSendBroadcast, and each step is logged to analytics under a
 * trace id. Re-registration and retries loop back into registerToken, while unregistering goes
 * through the shared registration state.
 */
package com.facebook.rti.pushv2.token

import android.content.Intent
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.push.service.RegistrarRetry
import com.facebook.rti.push.service.RegistrationState
import com.facebook.rti.push.service.TokenRegRequest
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.common.FbnsBroadcastSender
import com.facebook.rti.pushv2.gateway.GatewayListener as PublishRequestCallback
import com.facebook.rti.pushv2.intent.IntentFactory
import com.facebook.rti.pushv2.intent.PushIntentData
import com.facebook.debug.logging.DebugLog
import org.json.JSONException

/**
 * This class handles token registration requests and relays the resulting token
 * to the registered app.
 * If no token exists for the registered app, it requests a new token.
 */
class FbnsTokenRegistrationRequestProcessor internal constructor(
    private val notifGatewayIdManager: TokenBindingProvider,
    internal val registrationState: RegistrationState,
    private val registrarRetry: RegistrarRetry,
    private val tokenRegReqPublisher: PayloadSender,
    private val fbnsBroadcastSender: FbnsBroadcastSender,
    internal val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
    private val fbnsTokenStringGenerator: RegisterRequestEncoder,
    private val localTokenGenerationEnabled: Boolean,
    private val useRetryScheduling: Boolean,
    private val broadcastEnabled: Boolean,
) {

    /**
     * Handles the token registration request call
     *
     * @param intent holds pkg_name and appid
     */
    fun onRegisterIntent(intent: Intent) {
        // Either extra may be missing. A null or empty package name is handled in the else branch
        // below, while a missing appId only fails later, inside registerToken.
        val packageName = intent.getStringExtra("pkg_name")
        // A fresh trace id ties together every analytics event for this one request.
        val regReqTraceId = com.facebook.common.f.SafeUUIDGenerator.randomUUID().toString()
        val appId = intent.getStringExtra("appid")
        // If the extra is present but holds null, trigger stays null, and toString() then logs it
        // as the string "null".
        val trigger =
            if (intent.hasExtra("push_renew_trigger")) intent.getStringExtra(
                "push_renew_trigger"
            ) else "unknown"
        fbnsAnalyticsLogger.logEvent(
            "reg_called",
            packageName, appId, data = hashMapOf(
                "tid" to regReqTraceId,
                "trg" to trigger.toString()
            )
        )
        if (!packageName.isNullOrEmpty()) {
            // The retry is cancelled before either branch runs, so a cache hit, which schedules no
            // retry of its own, leaves no earlier retry pending for this package.
            registrarRetry.cancelRetry(packageName)
            DebugLog.debug(
                TAG,
                "register token request; appId=%s, package=%s",
                appId,
                packageName
            )
            val existingToken: String?
            existingToken = registrationState.getToken(packageName)
            // An empty string counts as no token. A non-empty cached token is broadcast as
            // registered without contacting the gateway.
            if (!existingToken.isNullOrEmpty()) {
                DebugLog.debug(
                    TAG,
                    "valid existing token for token request; package=%s",
                    packageName
                )
                fbnsAnalyticsLogger.logEvent(
                    "cache_hit",
                    packageName, appId, data = hashMapOf("tid" to regReqTraceId)
                )
                buildAndSendBroadcast(
                    packageName,
                    "registered",
                    existingToken,
                    trigger
                )
            } else {
                registerToken(packageName, appId, trigger, regReqTraceId)
            }
        } else {
            // With no usable package, the error is reported and broadcast under the placeholder
            // package name "empty".
            DebugLog.error(
                TAG,
                "register token request: empty package_name"
            )
            val errorMsg = "invalid input: empty package_name"
            val errorType = "invalid_package_name"
            fbnsAnalyticsLogger.logFailure(
                "reg_fail",
                errorType
            )
            fbnsAnalyticsLogger.logEvent(
                "reg_fail",
                "empty",
                appId,
                errorMsg,
                hashMapOf("tid" to regReqTraceId)
            )
            buildAndSendBroadcast(
                "empty",
                "reg_error",
                "empty package_name",
                trigger
            )
        }
    }

    /**
     * This method checks the cache for registered apps, clear them and reregister them with the
     * server.
     *
     * @param triggerStr trigger for calling reregisterAllApps method
     */
    fun reregisterAllApps(triggerStr: String) {
        // Get all the registered packages
        val registeredAppsList = registrationState.registeredApps
        // Clear Shared Preferences cache
        registrationState.clearAll()
        // Loop over all registered apps
        for (app in registeredAppsList) {
            // The app list is read before clearAll, so every app is still known after the cache is
            // wiped. Because the cache is now empty, onRegisterIntent cannot get a cache hit and
            // requests a new token instead.
            val registerIntent = Intent(
                "com.facebook.rti.fbns.intent.REGISTER"
            )
            registerIntent.putExtra(
                "pkg_name",
                app.packageName
            )
            registerIntent.putExtra("appid", app.appId)
            // The intent built above is used only in the else branch. With retry scheduling on,
            // registerToken is called directly with the given trigger and a new trace id, which
            // skips onRegisterIntent's logging and cache check.
            if (useRetryScheduling) {
                // Cancel any scheduled retry for the app and register it again with a new trace id.
                registrarRetry.cancelRetry(app.packageName)
                registerToken(
                    app.packageName,
                    app.appId,
                    triggerStr,
                    com.facebook.common.f.SafeUUIDGenerator.randomUUID().toString()
                )
            } else {
                // Default behavior, without exp retry scheduler on. Handle the register intent directly.
                onRegisterIntent(registerIntent)
            }
        }
    }

    /**
     * This method is invoked to retry time out on registration
     * Refer `registerToken` to understand the scheduling of a retry
     */
    fun onRetryIntent(intent: Intent) {
        val packageName =
            intent.getStringExtra("pkg_name")
        val appId = intent.getStringExtra("appid")
        // Both extras are required here, unlike in onRegisterIntent, because retryRegistration
        // takes non-null strings.
        if (packageName.isNullOrEmpty() || appId.isNullOrEmpty()) {
            DebugLog.error(
                TAG,
                "register_retry/failed invalid input. packageName=%s, appId=%s",
                packageName,
                appId
            )
            return
        }
        // The retry intent carries no trace id, so this retry runs with an empty trace id and logs
        // no "tid".
        retryRegistration(packageName, appId, Optional.absent())
    }

    /**
     * Send a registration request again
     */
    fun retryRegistration(
        packageName: String, appId: String, regReqTraceId: Optional<String>
    ) {
        // The trigger is fixed to "unknown". When local generation is off, registerToken arms a
        // fresh retry, so each retry schedules the next one until cancelRetry clears it in
        // onRegisterIntent or reregisterAllApps.
        registerToken(
            packageName,
            appId,
            "unknown",
            if (regReqTraceId.isPresent) regReqTraceId.get() else ""
        )
        val extraMapData =
            if (regReqTraceId.isPresent) hashMapOf("tid" to regReqTraceId.get()) else hashMapOf<String, String>()
        fbnsAnalyticsLogger.logEvent(
            "reg_retry",
            packageName,
            appId,
            data = extraMapData
        )
    }

    fun hasExpiredToken(): Boolean {
        // Each app's expiry is checked against the token-binding provider's timestamp, and the
        // first app past expiry returns true. With a timestamp of 2000, an expiry of 2000 does not
        // count but 1500 does. An empty registry returns false.
        val currentTimeMillis = notifGatewayIdManager.getTimestamp()
        val registeredApps = registrationState.registeredApps
        for (pushRegisteredApp in registeredApps) {
            if (currentTimeMillis > pushRegisteredApp.expiryTime) {
                return true
            }
        }
        return false
    }

    /**
     * This method makes a token request for the app, or generates the token locally when local
     * token generation is enabled. It also schedules a retry when local generation is off.
     *
     * @param packageName the calling package, added in the broadcast of the generated token.
     * @param appId the app id of the calling package
     */
    private fun registerToken(
        packageName: String,
        appId: String?,
        trigger: String?,
        regReqTraceId: String
    ) {
        fbnsAnalyticsLogger.logEvent(
            "reg_req_new_token",
            packageName,
            appId,
            data = hashMapOf(
                "tid" to regReqTraceId,
                "trg" to trigger.toString()
            )
        )
        // An empty appId is rejected before any retry is scheduled or the app is recorded, and the
        // error is broadcast to the package.
        if (appId.isNullOrEmpty()) {
            DebugLog.error(
                TAG,
                "register token request: empty appId"
            )
            val errorMsg = "invalid input: empty appId"
            val errorType = "empty_appid"
            fbnsAnalyticsLogger.logFailure(
                "reg_fail",
                errorType
            )
            fbnsAnalyticsLogger.logEvent(
                "reg_fail",
                packageName,
                appId, errorMsg, hashMapOf("tid" to regReqTraceId)
            )
            buildAndSendBroadcast(
                packageName,
                "reg_error",
                "empty appId",
                trigger
            )
            return
        }

        // Schedule a registration retry
        try {
            // Retries are only scheduled when local token generation is off.
            if (!localTokenGenerationEnabled) {
                // The retry is armed before the request is sent, so a request that gets no answer
                // can be retried. If scheduling fails, the error is only logged and registration
                // goes on.
                registrarRetry.scheduleRetry(
                    packageName, appId, Optional.of(
                        regReqTraceId
                    )
                )
            }
        } catch (e: Exception) {
            DebugLog.exception(
                TAG,
                e,
                "service/register_retry/schedule_failed"
            )
            fbnsAnalyticsLogger.logEvent(
                "reg_retry_schedule_fail",
                packageName,
                appId,
                e.message,
                hashMapOf("tid" to regReqTraceId)
            )
        }

        // The app is recorded even when the credential check below then fails.
        registrationState.registerApp(packageName, appId)

        // Get Public Key for register payload
        val publicKey = notifGatewayIdManager.getTokenBindingId()
        val keyParameters = notifGatewayIdManager.getKeyParameters()
        val timestampInMs = notifGatewayIdManager.getTimestamp()
        // Missing key material stops the request after the app is recorded and possibly after a
        // retry was armed. The broadcast shows only "internal fbns error", while the analytics
        // message records the two isNullOrEmpty results.
        if (publicKey.isNullOrEmpty() || keyParameters.isNullOrEmpty()) {
            DebugLog.error(
                TAG,
                "register token request; invalid public key: %s or key type: %s",
                publicKey,
                keyParameters
            )

            val errorType = "invalid_auth_credentials"
            fbnsAnalyticsLogger.logFailure(
                "reg_fail",
                errorType
            )
            val errorMsg =
                "invalid auth credentials; public key found: " + publicKey.isNullOrEmpty() + ", keyType found: " + keyParameters.isNullOrEmpty() + ","
            fbnsAnalyticsLogger.logEvent(
                "reg_fail",
                packageName,
                appId,
                errorMsg,
                hashMapOf("tid" to regReqTraceId)
            )
            buildAndSendBroadcast(
                packageName,
                "reg_error",
                "internal fbns error",
                trigger
            )
            return
        }

        // The request bundles the key, its parameters and the timestamp read above.
        val registerRequest = TokenRegRequest(
            packageName, appId, publicKey, keyParameters, timestampInMs
        )
        // Generate the token request
        if (localTokenGenerationEnabled) {
            fbnsAnalyticsLogger.logEvent(
                "local_token_req",
                packageName,
                data = hashMapOf("tid" to regReqTraceId)
            )
            // In local mode the encoded request itself becomes the token. The "registered"
            // broadcast is sent only later, from RegistrationCacheUpdateCallback, and only once
            // the cache update reports success.
            val token = fbnsTokenStringGenerator.encodeRegisterRequest(registerRequest)
            registrationState.updateToken(
                packageName,
                token,
                RegistrationCacheUpdateCallback(
                    packageName,
                    token,
                    this,
                    trigger,
                    appId,
                    regReqTraceId
                )
            )
        } else {
            // Publish the registration request to the gateway.
            val registerRequestString: String
            try {
                // A serialization failure is logged and returns without any broadcast to the
                // package, but the retry scheduled above stays in place.
                registerRequestString = registerRequest.toJson()
            } catch (e: JSONException) {
                DebugLog.exception(
                    TAG,
                    e,
                    "register token request: serialize exception"
                )
                val errorType = "serialize_exception"
                fbnsAnalyticsLogger.logFailure(
                    "reg_fail",
                    errorType
                )
                val errorMsg = "serialization exception: " + e.message
                fbnsAnalyticsLogger.logEvent(
                    "reg_fail",
                    packageName,
                    appId,
                    errorMsg,
                    hashMapOf("tid" to regReqTraceId)
                )
                return
            }
            // A new listener is created for each publish, carrying the package, app id and trace
            // id of this request.
            val callback: PublishRequestCallback = TokenRegistrationRequestProcessor(
                this, packageName, appId, regReqTraceId
            )
            // Kotlin's toByteArray encodes the JSON as UTF-8, and the trace id is also handed to
            // the sender.
            tokenRegReqPublisher.send(
                registerRequestString.toByteArray(),
                callback,
                regReqTraceId
            )
        }
    }

    /**
     * Only a null package name is rejected here; an empty one is passed on to unregisterApp. On
     * the error path onCompletion runs at once; otherwise it is handed to UnregisterCallback.
     */
    fun unregister(intent: Intent, onCompletion: () -> Unit = {}) {
        val packageName = intent.getStringExtra("pkg_name")
        if (packageName != null) {
            registrationState.unregisterApp(
                packageName,
                UnregisterCallback(this, packageName, onCompletion)
            )
        } else {
            val appId = intent.getStringExtra("appid")
            val errorType = "invalid_package_name"
            val errorMsg = "invalid input: empty package_name"
            fbnsAnalyticsLogger.logFailure("unreg_fail", errorType)
            fbnsAnalyticsLogger.logEvent(
                "unreg_fail",
                "empty",
                appId,
                errorMsg
            )
            onCompletion()
        }
    }

    internal fun buildAndSendBroadcast(
        packageName: String,
        messageType: String,
        messageData: String?,
        trigger: String?
    ) {
        // Each broadcast built here sets its stopped-package flag from broadcastEnabled.
        val intentData = PushIntentData.Builder()
            .setReceiverPackageName(packageName)
            .setMessageType(messageType)
            .setMessageData(messageData)
            .setTrigger(trigger)
            .setAllowIntentOnStoppedPackage(broadcastEnabled)
            .invoke()
        val intent = IntentFactory.createIntent(intentData)
        val statusResult =
            fbnsBroadcastSender.send(
                intent
            )
        // Any result other than BROADCAST_SENT is counted as a failure keyed by package and
        // message type, such as "com.example.app_registered". The send is not retried.
        if (statusResult.result !== CrossPackageOperationResult.BROADCAST_SENT) {
            fbnsAnalyticsLogger.logFailure(
                "token_broadcast_fail",
                "$packageName" + "_" + messageType
            )
        }
    }

    companion object {
        private const val TAG = "FbnsTokenRegistrationRequestProcessor"
    }
}
