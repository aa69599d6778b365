/*
 * Handles registrar retry callbacks. It restarts the service with a REGISTER_RETRY intent and the
 * register-retry trigger reason, then hands the package, app id and trace id to the token
 * registration processor.
 */
package com.facebook.rti.pushv2.service

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.mqtt.common.analytics.ConnectTriggerReason
import com.facebook.rti.push.service.RegistrarRetry

internal class TokenRetryListener(private val delegate: FbnsServiceDelegateV2) :
    RegistrarRetry.RetryListener
{
    override fun retryTokenRegistration(
        packageName: String, appId: String, regReqTraceId: Optional<String>
    ) {
        DebugLog.debug("FbnsServiceDelegateV2", "register_retry/retry task triggered for package %s",
            packageName
        )
        // The service start request is made before the retry is handed to the processor.
        delegate.startService(
            ConnectTriggerReason.FBNS_REGISTER_RETRY, "com.facebook.rti.fbns.intent.REGISTER_RETRY")
        FbnsServiceDelegateV2.getTokenRegReqProcessor().retryRegistration(packageName, appId,
            regReqTraceId)
    }
}
