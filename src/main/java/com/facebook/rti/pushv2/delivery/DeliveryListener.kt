/*
 * Receives delivery callbacks that NotificationProcessor registers on its
 * FbnsNotificationDeliverer. Both callbacks publish an ack through the processor's ackPublisher.
 * The ack-with-delivery-info path also logs the notification as discarded through the processor's
 * fbnsAnalyticsLogger. The listener holds no state of its own; it reaches both collaborators
 * through the processor, which is why they are internal there.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.time.SystemClock2
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo
import com.facebook.rti.pushv2.service.NotificationDispatcher
import java.util.HashMap

class DeliveryListener internal constructor(private val processor: NotificationProcessor) : NotificationDispatcher {

    override fun dispatchNotification(
        notificationInfo: FbnsNotificationInfo,
        result: CrossPackageOperationOutcome,
        token: String?
    ) {
        processor.ackPublisher.publishAckMessage(notificationInfo, result, token)
    }

    /**
     * Publishes the ack first and then logs the discard. The delivery info is used only for
     * logging.
     */
    override fun dispatchNotificationWithAck(
        notificationInfo: FbnsNotificationInfo,
        notifDeliveryInfo: NotificationDeliveryInfo,
        result: CrossPackageOperationOutcome,
        token: String?
    ) {
        processor.ackPublisher.publishAckMessage(notificationInfo, result, token)
        reportDiscarded(notificationInfo, notifDeliveryInfo, result)
    }

    private fun reportDiscarded(
        notificationInfo: FbnsNotificationInfo,
        notifDeliveryInfo: NotificationDeliveryInfo,
        result: CrossPackageOperationOutcome
    ) {
        // The queue-time metric is logged only when the delivery info carries a timestamp. For
        // example, a stored time of 1000 with now at 4000 logs 3000.
        if (notifDeliveryInfo.longOpt.isPresent) {
            val currentTime = SystemClock2.getInstance().now()
            val queueTime = currentTime - notifDeliveryInfo.longOpt.get()
            processor.fbnsAnalyticsLogger.logElapsedTime(
                "discard",
                notificationInfo.getReceiverPackageName(),
                queueTime
            )
        }
        processor.fbnsAnalyticsLogger.logPackageValue(
            "discard",
            notificationInfo.getReceiverPackageName(),
            notifDeliveryInfo.pushNotifId
        )
        // The event's time argument is the recorded delivery time, and its op code is the
        // outcome's result name.
        processor.fbnsAnalyticsLogger.logNotificationEvent(
            "discard",
            notifDeliveryInfo.deliveryTimeMs,
            notificationInfo.getPushNotifId(),
            notificationInfo.getReceiverPackageName(),
            HashMap(),
            result.result.toString(),
            notificationInfo.getLogEvent()
        )
    }
}
