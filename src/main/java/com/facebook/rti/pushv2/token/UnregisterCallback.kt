package com.facebook.rti.pushv2.token

import com.facebook.rti.push.service.RegistrationState

/**
 * Finishes unregistering a package once its app id is retrieved. It removes the stored
 * registration, broadcasts "unregistered" to the package and logs the possibly null app id.
 * onComplete runs last, after all three steps.
 */
class UnregisterCallback(
    private val fbnsTokenRegistrationRequestProcessor: FbnsTokenRegistrationRequestProcessor,
    private val packageName: String,
    private val onComplete: () -> Unit
) : RegistrationState.AppUnregisterCallback {
    override fun onAppIdRetrieved(appId: String?) {
        fbnsTokenRegistrationRequestProcessor.registrationState.removeRegistration(packageName)
        fbnsTokenRegistrationRequestProcessor.buildAndSendBroadcast(
            packageName,
            "unregistered",
            null,
            null
        )
        fbnsTokenRegistrationRequestProcessor.fbnsAnalyticsLogger.logEvent(
            "unreg_called",
            packageName,
            appId
        )
        onComplete()
    }
}
