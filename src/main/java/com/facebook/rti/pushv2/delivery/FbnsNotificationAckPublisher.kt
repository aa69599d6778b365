/*
 * Builds and sends the acknowledgement for a delivered notification. Without a token but with a
 * receiver package, it first asks RegistrationState for the token. RegistrationStateCallback then
 * resumes through publishAck. sendAck serializes an FbnsAckMessage and passes its bytes to the
 * AcknowledgementHandler together with a GatewayAckCallback. The companion accessors expose
 * private fields to these callbacks.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.push.service.FbnsAckMessage
import com.facebook.rti.push.service.RegistrationState
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.service.AcknowledgementHandler

class FbnsNotificationAckPublisher(
    private val enabled: Boolean,
    private val ackCallback: AcknowledgementHandler,
    private val registrationState: RegistrationState,
    private val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
    private val deliveryStoreProvider: NotificationDeliveryStores,
    private val suppressAckStatus: Boolean,
    private val alwaysReportAck: Boolean,
) {

    fun publishAckMessage(
        notificationInfo: FbnsNotificationInfo,
        result: CrossPackageOperationOutcome,
        token: String?,
    ) {
        // A null token together with a null package name skips the lookup and sends the ack with a
        // null token.
        if (token == null && notificationInfo.receiverPackageName != null) {
            registrationState.lookupToken(
                notificationInfo.receiverPackageName,
                RegistrationStateCallback(this, notificationInfo, result)
            )
        } else {
            sendAck(notificationInfo, result, token)
        }
    }

    private fun sendAck(
        notificationInfo: FbnsNotificationInfo,
        result: CrossPackageOperationOutcome,
        token: String?
    ) {
        val ackMessageString = serializeAck(notificationInfo, result, token)
        DebugLog.debug("FbnsNotificationAckPublisher", "publish /fbns_msg_ack=%s", ackMessageString)

        // The callback keeps the outcome and notification info so it can act once the gateway
        // reports the send result.
        val callback = GatewayAckCallback(result, this, notificationInfo)
        // toByteArray with no argument encodes as UTF-8.
        ackCallback.acknowledge(ackMessageString.toByteArray(), callback)
    }

    private fun serializeAck(
        notificationInfo: FbnsNotificationInfo,
        result: CrossPackageOperationOutcome,
        token: String?
    ): String {
        // The log event and both timing values are always wrapped as present Optionals, whatever
        // the outcome.
        val ackMessage = FbnsAckMessage(
            notificationInfo.pushNotifId,
            token,
            notificationInfo.receiverPackageName,
            notificationInfo.jobId,
            result,
            Optional.of(notificationInfo.logEvent),
            Optional.of(notificationInfo.enqueueTimeMs),
            Optional.of(notificationInfo.mqttProcessTimeMs),
        )

        // Flags are set unless suppression is on and alwaysReportAck is off. For example,
        // suppressAckStatus true with alwaysReportAck false leaves both unset. Outcomes other than
        // NOTIF_ACKED or BROADCAST_SENT never set either flag.
        if (alwaysReportAck || !suppressAckStatus) {
            if (result.result == CrossPackageOperationResult.NOTIF_ACKED) {
                ackMessage.setNotifAcked(true)
            } else if (result.result == CrossPackageOperationResult.BROADCAST_SENT) {
                ackMessage.setBroadcastSent(true)
            }
        }
        // enabled is read only here, as the argument to serialize.
        return ackMessage.serialize(enabled)
    }

    companion object {
        // Called by RegistrationStateCallback once the token is known
        fun publishAck(
            instance: FbnsNotificationAckPublisher,
            notificationInfo: FbnsNotificationInfo,
            result: CrossPackageOperationOutcome,
            token: String?
        ) {
            // Goes straight to sendAck without a second lookup, even when the resolved token is
            // still null.
            instance.sendAck(notificationInfo, result, token)
        }

        // Helper methods to access fields from the callbacks
        fun getSuppressAckStatus(instance: FbnsNotificationAckPublisher?): Boolean {
            // Each accessor throws NullPointerException when given a null instance, because of the
            // !! operator.
            return instance!!.suppressAckStatus
        }

        fun getDeliveryStoreProvider(instance: FbnsNotificationAckPublisher?): NotificationDeliveryStores? {
            return instance!!.deliveryStoreProvider
        }

        fun getAnalyticsLogger(instance: FbnsNotificationAckPublisher?): FbnsAnalyticsLogger {
            return instance!!.fbnsAnalyticsLogger
        }
    }
}
