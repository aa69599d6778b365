/*
 * Defers an ack until a token lookup finishes. The notification and its cross-package outcome are
 * held from construction, and onTokenRetrieved hands them with the token, null included and
 * unchecked, to FbnsNotificationAckPublisher.publishAck.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.push.service.RegistrationState

/** Sends the deferred ack once the receiver's token has been looked up. */
internal class RegistrationStateCallback(
    private val publisher: FbnsNotificationAckPublisher,
    private val notificationInfo: FbnsNotificationInfo,
    private val result: CrossPackageOperationOutcome,
) : RegistrationState.TokenRetrievedCallback {
  override fun onTokenRetrieved(token: String?) {
    FbnsNotificationAckPublisher.publishAck(publisher, notificationInfo, result, token)
  }
}
