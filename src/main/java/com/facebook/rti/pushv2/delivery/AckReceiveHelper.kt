/*
 * Listens for apps' ack broadcasts, checks who sent them, clears the matching delivery record and
 * publishes a NOTIF_ACKED ack for it. register and unregister lock on this object and bracket the
 * receiver's life. onAck runs on the handler given to register. The pending-ack list has its own
 * lock, so flushAcks can run from any thread.
 */
package com.facebook.rti.pushv2.delivery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.pushv2.analytics.FbnsAnalyticsLogger
import com.facebook.rti.pushv2.intent.NotificationInfoFactory

/**
 * Receives the target app's acknowledgement of a delivered notification (ACTION_ACK with
 * "extra_notification_id", sent with the app's auth bundle) and acks NOTIF_ACKED to the gateway.
 * The record leaves the non-persistent cache, or is marked delivered in the store (removed when
 * redelivery is off). Acks go out at once when ackImmediately is set; otherwise they queue on the
 * dispatch thread and are flushed there, and again when the ack stream becomes ready.
 */
class AckReceiveHelper(
    private val ackPublisher: FbnsNotificationAckPublisher,
    private val securityContextHelper: SecureContextHelper,
    private val deliveryStores: NotificationDeliveryStores,
    private val fbnsAnalyticsLogger: FbnsAnalyticsLogger,
    private val redeliveryEnabled: Boolean,
    private val ackImmediately: Boolean,
    private val deliveryStoreRegistry: DeliveryStoreRegistry,
) {
  private val pendingAcks = ArrayList<FbnsNotificationInfo>()
  private var receiver: BroadcastReceiver? = null
  private var handler: Handler? = null

  @Synchronized
  fun register(handler: Handler?) {
    // Registering twice does nothing, and the first handler stays in use until unregister clears
    // the receiver.
    if (receiver != null) return
    this.handler = handler
    val ackReceiver =
        object : BroadcastReceiver() {
          override fun onReceive(context: Context, intent: Intent) = onAck(intent)
        }
    val filter = IntentFilter(ACTION_ACK)
    val context = securityContextHelper.getContext()
    // From API 33 a runtime receiver must be declared exported or not; it is exported here because
    // acks come from other apps.
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(ackReceiver, filter, null, handler, Context.RECEIVER_EXPORTED)
    } else {
      context.registerReceiver(ackReceiver, filter, null, handler)
    }
    receiver = ackReceiver
  }

  @Synchronized
  fun unregister() {
    receiver?.let { securityContextHelper.getContext().unregisterReceiver(it) }
    receiver = null
  }

  fun flushAcks() {
    val acks: List<FbnsNotificationInfo>
    synchronized(pendingAcks) {
      // The batch is copied and cleared under the lock and published outside it, so acks that
      // arrive meanwhile queue for the next flush instead of waiting on the publisher.
      acks = ArrayList(pendingAcks)
      pendingAcks.clear()
    }
    for (info in acks) {
      ackPublisher.publishAckMessage(info, CrossPackageOperationOutcome(CrossPackageOperationResult.NOTIF_ACKED), null)
    }
  }

  private fun onAck(intent: Intent) {
    val notifId = intent.getStringExtra("extra_notification_id")
    // The package comes from the sender check, not from the intent's extras. The ack is dropped
    // when either the package or the notification id is missing.
    val packageName = securityContextHelper.getSenderPackage(intent)
    if (notifId == null || packageName == null) {
      DebugLog.warn(TAG, "ack without notification id or verifiable sender")
      return
    }
    // The cache key joins id and package with an underscore, e.g. "42_com.example.app". Both the
    // cache and the store are updated on every ack, so neither keeps the record.
    val cached = deliveryStoreRegistry.getStore(packageName).removeDeliveryInfo(notifId + "_" + packageName)
    val store = deliveryStores.getStore(packageName)
    val stored = if (redeliveryEnabled) store.markDelivered(notifId, packageName) else store.remove(notifId, packageName)
    // The cached record wins over the stored one. An ack that matches neither is ignored, with no
    // analytics and no gateway ack.
    val deliveryInfo = cached ?: if (stored.isPresent) stored.get() else null
    if (deliveryInfo == null) {
      DebugLog.debug(TAG, "ack for unknown notification %s of %s", notifId, packageName)
      return
    }
    fbnsAnalyticsLogger.logNotificationEvent("ack_received", 0L, notifId, packageName, HashMap())
    val info = NotificationInfoFactory.fromNotificationDeliveryInfo(deliveryInfo)
    if (ackImmediately) {
      ackPublisher.publishAckMessage(info, CrossPackageOperationOutcome(CrossPackageOperationResult.NOTIF_ACKED), null)
      return
    }
    // A task posted to the handler flushes the queued acks. With no handler, or when the post is
    // refused, the flush runs right here on the receiver's thread.
    synchronized(pendingAcks) { pendingAcks.add(info) }
    val h = handler
    if (h == null || !h.post { flushAcks() }) flushAcks()
  }

  companion object {
    private const val TAG = "AckReceiveHelper"
    const val ACTION_ACK = "com.facebook.rti.fbns.intent.ACK"
  }
}
