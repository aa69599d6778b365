/*
 * Builds FbnsNotificationInfo records from three different sources: a stored notification, an
 * incoming notification message and delivery info. Each source's fields are mapped onto the same
 * positional constructor slots. Absent optional values are replaced with defaults: false for the
 * flag, 0 for timings and null for the TTL.
 */
package com.facebook.rti.pushv2.intent

import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo
import com.facebook.rti.mqtt.manager.StoredNotification
import com.facebook.rti.push.service.NotificationMessage
import com.facebook.rti.pushv2.delivery.FbnsNotificationInfo

class NotificationInfoFactory {

    companion object {
        /**
         * The fifth and sixth slots are queue time and MQTT process time. The package name comes
         * from the stored intent's target package, which is null if the intent never had one set.
         * For example, an absent ttlSeconds yields a null TTL, while an absent queueTimeMs yields
         * 0.
         */
        fun fromNotificationItem(notificationItem: StoredNotification): FbnsNotificationInfo {
            return FbnsNotificationInfo(
                notificationItem.notifId,
                if (notificationItem.logEvent.isPresent()) notificationItem.logEvent.get() else false,
                notificationItem.jobId,
                notificationItem.source,
                if (notificationItem.queueTimeMs.isPresent()) notificationItem.queueTimeMs.get() else 0,
                if (notificationItem.mqttProcessTimeMs.isPresent())
                    notificationItem.mqttProcessTimeMs.get()
                else 0,
                notificationItem.intent.getPackage(),
                if (notificationItem.ttlSeconds.isPresent()) notificationItem.ttlSeconds.get() else null
            )
        }

        /**
         * Unlike the stored-notification path, queueTimeMs is passed through without an optional
         * check. A ninth argument, allowStopped, is also supplied here.
         */
        fun fromNotificationMessage(notificationMessage: NotificationMessage): FbnsNotificationInfo {
            return FbnsNotificationInfo(
                notificationMessage.notifId,
                if (notificationMessage.boolOpt.isPresent()) notificationMessage.boolOpt.get() else false,
                notificationMessage.jobId,
                notificationMessage.source,
                notificationMessage.queueTimeMs,
                if (notificationMessage.longOpt.isPresent()) notificationMessage.longOpt.get() else 0,
                notificationMessage.packageName,
                if (notificationMessage.ttlOpt.isPresent()) notificationMessage.ttlOpt.get() else null,
                notificationMessage.allowStopped
            )
        }

        /**
         * Only seven arguments are passed, so no TTL and no stopped-package flag are given on this
         * path. longOpt fills the queue-time slot and longOpt2 fills the process-time slot, each
         * defaulting to 0 when absent.
         */
        fun fromNotificationDeliveryInfo(
            notificationDeliveryInfo: NotificationDeliveryInfo
        ): FbnsNotificationInfo {
            return FbnsNotificationInfo(
                notificationDeliveryInfo.pushNotifId,
                if (notificationDeliveryInfo.boolOpt.isPresent())
                    notificationDeliveryInfo.boolOpt.get()
                else false,
                notificationDeliveryInfo.jobId,
                notificationDeliveryInfo.source,
                if (notificationDeliveryInfo.longOpt.isPresent())
                    notificationDeliveryInfo.longOpt.get()
                else 0,
                if (notificationDeliveryInfo.longOpt2.isPresent())
                    notificationDeliveryInfo.longOpt2.get()
                else 0,
                notificationDeliveryInfo.packageName
            )
        }
    }
}
