package com.facebook.rti.pushv2.service

import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo
import com.facebook.rti.pushv2.delivery.FbnsNotificationInfo

interface NotificationDispatcher {

    /**
     * This variant also takes the delivery info. In both methods the dispatching tag may be
     * null.
     */
    fun dispatchNotificationWithAck(
        notifInfo: FbnsNotificationInfo,
        notifDeliveryInfo: NotificationDeliveryInfo,
        notificationDeliveryOutcome: CrossPackageOperationOutcome,
        dispatchingTag: String?
    )

    fun dispatchNotification(
        notifInfo: FbnsNotificationInfo,
        notificationDeliveryOutcome: CrossPackageOperationOutcome,
        dispatchingTag: String?
    )
}
