/*
 * Walks every delivery store on each run. For items that were broadcast but not yet acked or timed
 * out, it compares the broadcast time with the clock. With ackTimeoutMs 30,000 and a broadcast at
 * 100,000, a run at 125,000 skips the item and a run at 130,000 acks it.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.common.time.Clock
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.intent.NotificationInfoFactory

/**
 * Acks, once each, the stored notifications whose broadcast went out at least ackTimeoutMs ago
 * without an acknowledgement from the app: BROADCAST_SENT, marked as timeout sent.
 */
class AckTimeoutChecker(
    private val deliveryStores: NotificationDeliveryStores,
    private val ackPublisher: FbnsNotificationAckPublisher,
    private val clock: Clock,
    private val ackTimeoutMs: Long,
    private val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
) : Runnable {
  override fun run() {
    val now = clock.now()
    for (store in deliveryStores.stores) {
      for (item in store.getAllItems()) {
        val sentTs = item.getBroadcastSentTs()
        // Items never broadcast have no sent time and are left for later runs.
        if (!sentTs.isPresent || item.isTimeoutSent() || now - sentTs.get() < ackTimeoutMs) continue
        val packageName = item.intent.getPackage()
        DebugLog.debug(TAG, "ack timeout for %s of %s", item.notifId, packageName)
        // The item is marked before logging and publishing, so later runs skip it through the
        // isTimeoutSent check.
        store.markTimeoutSent(item.notifId, packageName)
        fbnsAnalyticsLogger.logNotificationEvent("ack_timeout", now - sentTs.get(), item.notifId, packageName, HashMap())
        ackPublisher.publishAckMessage(
            NotificationInfoFactory.fromNotificationItem(item),
            CrossPackageOperationOutcome(CrossPackageOperationResult.BROADCAST_SENT, Optional.of("Ack timeout")),
            null)
      }
    }
  }

  companion object {
    private const val TAG = "AckTimeoutChecker"
  }
}
