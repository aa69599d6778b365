/*
 * Handles each incoming push message. It logs receipt, drops duplicates seen before for the
 * receiver package, and evicts the oldest cached notification when the package's history hands one
 * back. It then delivers the message as a broadcast intent, logs the outcome and publishes an ack.
 * Delivery goes through notificationDeliverer, which reports back to the DeliveryListener created
 * here. Pending notifications are drained by redeliverAllNotifications, either right after a
 * delivery or from RedeliveryTask on a timer.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Intent
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.common.time.SystemClock2
import com.facebook.rti.mqtt.manager.StoredNotification
import com.facebook.rti.push.service.NotificationMessage
import com.facebook.rti.push.service.PushNotificationActionType
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.intent.NotificationInfoFactory

/**
 * storeLimitDisabled skips eviction handling. redeliverAfterDelivery, when false, drains pending
 * notifications after every delivery. includeJobId adds the job id extra to delivery intents.
 */
class NotificationProcessor(
    internal val ackPublisher: FbnsNotificationAckPublisher,
    private val notificationDeliverer: FbnsNotificationDeliverer,
    private val notificationHistoryCacheHelper: DeliveryStoreRegistry,
    internal val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
    private val storeLimitDisabled: Boolean,
    private val redeliverAfterDelivery: Boolean,
    private val includeJobId: Boolean
) {

    /**
     * Declared before the init block so it is already assigned when the callback is registered.
     * Its constructor only stores this reference, so passing a partly built object is enough.
     */
    private val deliveryListener = DeliveryListener(this)

    init {
        notificationDeliverer.setDeliveryCallback(deliveryListener)
    }

    /**
     * Work runs in a fixed order: log receipt, check for a duplicate, handle eviction, deliver,
     * log the result, ack, and optionally drain pending notifications.
     */
    fun onNotificationReceived(message: NotificationMessage) {
        logReceiveEvent(message)
        val notificationInfo = NotificationInfoFactory.fromNotificationMessage(message)
        val notificationHistory = notificationHistoryCacheHelper.getStore(message.packageName)

        // addNotification returning false marks a notifId already recorded for this package. The
        // message is acked as NOTIF_DUPED and logged, and is never delivered again.
        if (!notificationHistory.addNotification(message.notifId, message.packageName)) {
            DebugLog.debug(
                TAG,
                "receive/message; duplicatedNotif=%s",
                message.notifId
            )
            ackPublisher.publishAckMessage(
                notificationInfo,
                CrossPackageOperationOutcome(CrossPackageOperationResult.NOTIF_DUPED),
                message.token
            )
            fbnsAnalyticsLogger.logNotificationEvent(
                "duplicate",
                0L,
                message.notifId,
                message.packageName,
                mapOf("src" to message.source),
                logEvent = notificationInfo.getLogEvent()
            )
            return
        }

        // Runs on every non-duplicate message, so an entry the history gives back leaves the
        // history even when storeLimitDisabled is true. The pair holds the notif id first and the
        // package second.
        val notif = notificationHistory.removeOldestNotification()
        if (!storeLimitDisabled && notif != null) {
            // The deliverer drops the evicted notification. An ack goes out only when it still
            // held that notification, so an already delivered entry produces no DATA_EXPIRED ack
            // or counter.
            val expiredNotifDeliveryInfoOpt = notificationDeliverer.removeNotification(notif.first, notif.second)

            if (expiredNotifDeliveryInfoOpt.isPresent) {
                ackPublisher.publishAckMessage(
                    NotificationInfoFactory.fromNotificationDeliveryInfo(expiredNotifDeliveryInfoOpt.get()),
                    CrossPackageOperationOutcome(
                        CrossPackageOperationResult.DATA_EXPIRED,
                        Optional.of("Oldest notification in cache")
                    ),
                    null
                )
                fbnsAnalyticsLogger.logCounter(
                    "notifications_store_limit_reached",
                    listOf(notif.second),
                    1L
                )
            }
        }

        // The outcome returned here drives both the broadcast log event and the ack below.
        val deliveryOutcome = notificationDeliverer.deliver(notificationInfo, createDeliveryIntent(message))

        if (deliveryOutcome.result.isSucceeded) {
            fbnsAnalyticsLogger.logNotificationEvent(
                EVENT_BROADCAST_SENT,
                0,
                message.notifId,
                message.packageName,
                mapOf("op_code" to deliveryOutcome.result.name),
                logEvent = notificationInfo.getLogEvent()
            )
        } else {
            // A failed delivery still gets an ack, carrying the failing outcome.
            fbnsAnalyticsLogger.logNotificationEvent(
                EVENT_BROADCAST_FAILED,
                0,
                message.notifId,
                message.packageName,
                HashMap(),
                "Error: Notification delivery failed notifId = ${message.notifId}; reason = ${deliveryOutcome.result.name}; error = ${deliveryOutcome.detail}",
                notificationInfo.getLogEvent()
            )
        }

        ackPublisher.publishAckMessage(notificationInfo, deliveryOutcome, message.token)

        // When the flag is false, each received message also drains and sends everything still
        // pending.
        if (!redeliverAfterDelivery) {
            redeliverAllNotifications()
        }
    }

    /**
     * Expired items are handled before resending, so they are acked as DATA_EXPIRED and never
     * rebroadcast.
     */
    fun redeliverAllNotifications() {
        // Destructures the drained result into the notifications to resend and the expired ones.
        val (sendNotifications, expiredNotifications) = notificationDeliverer.drainPendingNotifications()
        for (expiredNotification in expiredNotifications) {
            DebugLog.debug(
                TAG,
                "Max retryalble duration exceeded. Discarding notification %s",
                expiredNotification.notifId
            )
            // The package comes from the stored intent, because a StoredNotification has no
            // separate package field here.
            notificationDeliverer.removeNotification(expiredNotification.notifId, expiredNotification.intent.getPackage())

            // No token is passed, since the stored item carries none in this code.
            ackPublisher.publishAckMessage(
                NotificationInfoFactory.fromNotificationItem(expiredNotification),
                CrossPackageOperationOutcome(
                    CrossPackageOperationResult.DATA_EXPIRED,
                    Optional.of("Max retryalble duration (24hrs) exceeded")
                ),
                null
            )
        }

        for (notif in sendNotifications) {
            DebugLog.debug(TAG, "redeliverAllNotifications send %s", notif.notifId)
            redeliverNotification(notif)
            // Each resend is logged first and then delivered immediately. No ack is published in
            // this method.
            notificationDeliverer.deliverImmediate(NotificationInfoFactory.fromNotificationItem(notif), notif.intent)
        }
    }

    /**
     * Builds the "redeliver" event map. "l" is added only when a log event is present, and "src"
     * is always set.
     */
    private fun redeliverNotification(notification: StoredNotification) {
        val logEventMap = HashMap<String, String>()
        if (notification.logEvent.isPresent) {
            logEventMap["l"] = notification.logEvent.get().toString()
        }
        logEventMap["src"] = notification.source
        fbnsAnalyticsLogger.logNotificationEvent(
            "redeliver",
            0,
            notification.notifId,
            notification.intent.getPackage(),
            logEventMap
        )
    }

    /**
     * Chooses the action from the message's action type, defaulting to the plain receive action.
     * It then targets the receiver package and attaches the payload extras.
     */
    private fun createDeliveryIntent(message: NotificationMessage): Intent {
        val intent = when (message.actionType) {
            PushNotificationActionType.RTC_HERA -> Intent("com.facebook.rti.fbns.intent.RECEIVE_RTC")
            PushNotificationActionType.VR -> Intent("com.facebook.rti.fbns.intent.RECEIVE_VR")
            else -> Intent("com.facebook.rti.fbns.intent.RECEIVE")
        }

        // The package is set and also added as a category, so the broadcast resolves only inside
        // the receiver's package.
        intent.`package` = message.packageName
        intent.addCategory(message.packageName)
        intent.putExtra("receive_type", "message")
        intent.putExtra("data", message.data)
        intent.putExtra("gtwy", "dgw")

        if (includeJobId) {
            intent.putExtra("job_id", message.jobId)
        }
        // Blank or null tokens and collapse keys are omitted rather than sent empty.
        if (!message.token.isNullOrBlank()) {
            intent.putExtra("token", message.token)
        }
        if (!message.collapseKey.isNullOrBlank()) {
            intent.putExtra("collapse_key", message.collapseKey)
        }
        if (message.pim != null) {
            intent.putExtra("pim", message.pim)
        }
        return intent
    }

    /**
     * Computes queue time from the server's send time. A sentTimeMs of 0 means no send time, so
     * queue time stays 0 and no elapsed-time metric is logged.
     */
    private fun logReceiveEvent(message: NotificationMessage) {
        var queueTime = 0L
        if (message.sentTimeMs != 0L) {
            queueTime = SystemClock2.getInstance().now() - message.sentTimeMs
            // A clock skew can make now earlier than the send time. For example, now 1000 and sent
            // 1500 gives -500, which is clamped to 0.
            if (queueTime < 0L) {
                queueTime = 0
            }
            fbnsAnalyticsLogger.logElapsedTime(
                "receive",
                message.packageName,
                queueTime
            )
        }

        val map = HashMap<String, String>()
        if (message.timeoutSent.isPresent) {
            map["l"] = message.timeoutSent.get().toString()
        }
        map["src"] = message.source

        // hash of data, package name and token
        map["hash"] = (message.data.toString() + message.packageName + message.token).hashCode().toString()
        // The same queue time, possibly 0, goes into the receive event. A null token appears as
        // the text "null" in the hashed string.
        fbnsAnalyticsLogger.logNotificationEvent(
            "receive",
            queueTime,
            message.notifId,
            message.packageName,
            map
        )
    }

    companion object {
        private const val TAG = "FbnsNotificationProcessor"
        private const val EVENT_BROADCAST_SENT = "broadcast_sent"
        private const val EVENT_BROADCAST_FAILED = "broadcast_failed"
    }
}
