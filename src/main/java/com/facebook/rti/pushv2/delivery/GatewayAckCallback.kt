/*
 * Receives the gateway's verdict on one published notification ack. Success only leaves a debug
 * line. A failure leaves a warning and also reports an "ack_fail" event through the analytics
 * logger the publisher exposes, so failed acks are counted as well as logged.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener

/** Records whether the ack of one notification reached the gateway. */
internal class GatewayAckCallback(
    private val result: CrossPackageOperationOutcome,
    private val publisher: FbnsNotificationAckPublisher,
    private val notificationInfo: FbnsNotificationInfo,
) : GatewayListener {
  override fun onReady() {
    DebugLog.debug(TAG, "ack published; notifId=%s, result=%s", notificationInfo.pushNotifId, result.result)
  }

  override fun onError(code: GatewayError, message: String?) {
    DebugLog.warn(TAG, "ack failed; notifId=%s, error=%s %s", notificationInfo.pushNotifId, code, message)
    // The failure detail joins the gateway error name and the cross-package outcome name with an
    // underscore, so one event name covers every pair of error and outcome.
    FbnsNotificationAckPublisher.getAnalyticsLogger(publisher)
        .logFailure("ack_fail", code.name + "_" + result.result.name)
  }

  private companion object {
    const val TAG = "FbnsNotificationAckPublisher"
  }
}
