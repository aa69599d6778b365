package com.facebook.rti.pushv2.config

import com.facebook.common.errorreporting.SoftErrorReporter
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory

/** What the push service is built with: intent auth, delivery options and the error reporter. */
data class FbnsBootstrapConfig(
    val intentAuthProvider: SecureIntentHandleFactory,
    val isDeviceIdleTempAllowlistingEnabled: Boolean,
    val addExtraDataInAckResponse: Boolean,
    val fbErrorReporter: SoftErrorReporter?,
    val shouldPersistVoipNotifications: Boolean,
)
