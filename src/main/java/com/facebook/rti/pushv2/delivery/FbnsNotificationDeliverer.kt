/*
 * Sends push notification intents to receiver packages as broadcasts and reports each outcome to a
 * dispatcher callback. In `deliver`, the id is checked first, then the secure handle is started.
 * The intent is then stored, either in a per-receiver store or, when storage is skipped, in a
 * history cache. After that it is broadcast, and the result goes through `notifyDeliveryResult`.
 * `deliverImmediate` does the same start, broadcast and report steps but neither checks the id nor
 * stores the intent. `drainPendingNotifications` applies the ack and expiry timeouts to every
 * store and gathers their retry lists. Failure, expiry and eviction reports reach the dispatcher
 * only after `setDeliveryCallback` has been called.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Intent
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper
import com.facebook.rti.common.fbnssecureintent.SecureIntentFactory
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult
import com.facebook.rti.common.fbnssecureintent.interfaces.FbnsIntentException
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandleFactory
import com.facebook.rti.common.guavalite.base.Optional
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo
import com.facebook.rti.mqtt.manager.StoredNotification
import com.facebook.rti.pushv2.common.FbnsBroadcastSender
import com.facebook.rti.pushv2.intent.NotificationInfoFactory
import com.facebook.rti.pushv2.service.NotificationDispatcher
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class FbnsNotificationDeliverer(
  private val intentAuthProvider: SecureIntentHandleFactory,
  private val intentHelperProvider: SecureIntentFactory,
  internal val securityContextHelper: SecureContextHelper,
  private val deliveryStoreProvider: NotificationDeliveryStores,
  private val deviceIdleTempAllowlistHelper: DeviceIdleTempAllowlistHelper,
  private val persistAll: Boolean,
  private val ackTimeoutSeconds: Long,
  private val expiryTimeoutSeconds: Long,
  private val notifyOnExpiry: Boolean,
  private val newTaskFlag: Boolean,
  private val notificationHistoryCacheHelper: DeliveryStoreRegistry,
  private val fbnsBroadcastSender: FbnsBroadcastSender,
  private val reliableDeliveryKillSwitchProvider: () -> Boolean
) {
  /**
   * Built on first reliable delivery; NONE mode means its creation takes no lock.
   */
  private val reliableDeliveryHelper by lazy(LazyThreadSafetyMode.NONE) {
    FbnsReliableDeliveryHelper(securityContextHelper)
  }

  /**
   * Stays null until `setDeliveryCallback` runs. Every use is a null-safe call, so reports made
   * before then are dropped without error.
   */
  private var deliveryCallback: NotificationDispatcher? = null

  fun setDeliveryCallback(callback: NotificationDispatcher) {
    this.deliveryCallback = callback
  }

  /**
   * The order matters. An empty id is rejected before any handle starts. If `start` throws, its
   * result is returned and nothing is stored or sent. Persisting comes before the broadcast, so a
   * stored copy exists for retries, and it also writes extras into the same intent that is then
   * broadcast.
   */
  fun deliver(notificationInfo: FbnsNotificationInfo, intent: Intent): CrossPackageOperationOutcome {
    if (notificationInfo.pushNotifId.isEmpty()) {
      return CrossPackageOperationOutcome(CrossPackageOperationResult.DATA_INVALID, Optional.of("Missing pushNotifId"))
    }

    val handle = intentAuthProvider.createHandle(securityContextHelper, intent)
    try {
      handle.start()
    } catch (exception: FbnsIntentException) {
      return CrossPackageOperationOutcome(exception.result, Optional.fromNullable(exception.message))
    }
    // False only for a `voip` message type when `persistAll` is off.
    val shouldPersistNotification = shouldPersist(intent)
    DebugLog.debug(TAG, "notification persist is %b", shouldPersistNotification)
    if (shouldPersistNotification) {
      try {
        persistNotification(notificationInfo, intent)
      } catch (exception: IllegalStateException) {
        return CrossPackageOperationOutcome(CrossPackageOperationResult.DATA_INVALID, Optional.fromNullable(exception.message))
      }
    }
    // The `token` extra is passed on as the found token in any failure dispatch.
    val receiverPackageName = intent.getStringExtra("token")
    val result = deliverByBroadcast(intent)
    notifyDeliveryResult(notificationInfo, result, receiverPackageName)
    return result
  }

  /**
   * `start` and the broadcast share one try block, so an `FbnsIntentException` from either is
   * reported as a failure with a null token. The store entry is still marked as broadcast by
   * `notifyDeliveryResult`.
   */
  fun deliverImmediate(notificationInfo: FbnsNotificationInfo, intent: Intent): CrossPackageOperationOutcome {
    val handle = intentAuthProvider.createHandle(securityContextHelper, intent)
    val result: CrossPackageOperationOutcome
    try {
      handle.start()
      result = deliverByBroadcast(intent)
    } catch (exception: FbnsIntentException) {
      val failure = CrossPackageOperationOutcome(exception.result, Optional.fromNullable(exception.message))
      notifyDeliveryResult(notificationInfo, failure, null)
      return failure
    }
    notifyDeliveryResult(notificationInfo, result, null)
    return result
  }

  /**
   * The store is picked by receiver package, and the removed entry's delivery info is returned, or
   * absent if none was held.
   */
  fun removeNotification(pushNotifId: String?, receiverPackageName: String?): Optional<NotificationDeliveryInfo> {
    return deliveryStoreProvider.getStore(receiverPackageName).remove(pushNotifId, receiverPackageName)
  }

  /**
   * The first list holds entries to retry towards receivers and the second holds those for
   * senders. Each store gets the configured retry interval and TTL before it fills its lists, and
   * the per-store results are appended in store iteration order.
   */
  fun drainPendingNotifications(): Pair<List<StoredNotification>, List<StoredNotification>> {
    val notificationsToReceiver = ArrayList<StoredNotification>()
    val notificationsToSender = ArrayList<StoredNotification>()
    for (store in deliveryStoreProvider.stores) {
      val storeNotificationsToReceiver = ArrayList<StoredNotification>()
      val storeNotificationsToSender = ArrayList<StoredNotification>()
      store.setRetryInterval(ackTimeoutSeconds, TimeUnit.SECONDS)
      store.setTtl(expiryTimeoutSeconds, TimeUnit.SECONDS)
      store.fillRetryLists(storeNotificationsToReceiver, storeNotificationsToSender)
      notificationsToReceiver.addAll(storeNotificationsToReceiver)
      notificationsToSender.addAll(storeNotificationsToSender)
    }
    return Pair(notificationsToReceiver, notificationsToSender)
  }

  /**
   * Zero means unset. For example, an `enqueueTimeMs` of 0 gives absent, while 1500 gives
   * `Optional.of(1500)`.
   */
  private fun toOptionalLong(value: Long): Optional<Long> {
    return if (value == 0L) Optional.absent() else Optional.of(value)
  }

  private fun persistNotification(notificationInfo: FbnsNotificationInfo, intent: Intent) {
    // Kotlin's `toString` on a null package yields the text "null", which then serves as the store
    // key.
    val receiverPackageName = intent.`package`.toString()

    // Both extras go into the intent itself, so the stored copy and the broadcast carry the sender
    // package and notification id.
    intent.putExtra(
        "extra_notification_sender", securityContextHelper.getContext().packageName)
    intent.putExtra("extra_notification_id", notificationInfo.pushNotifId)

    if (!notificationInfo.skipStorage) {
      // A null `ttlInSeconds` stays absent rather than becoming zero.
      var ttlInSeconds: Optional<Long> = Optional.absent()
      if (notificationInfo.ttlInSeconds != null) {
        ttlInSeconds = Optional.of(notificationInfo.ttlInSeconds)
      }

      deliveryStoreProvider
          .getStore(receiverPackageName)
          .add(
              notificationInfo.pushNotifId,
              intent,
              Optional.of(notificationInfo.logEvent),
              toOptionalLong(notificationInfo.enqueueTimeMs),
              notificationInfo.jobId,
              notificationInfo.source,
              Optional.of(notificationInfo.mqttProcessTimeMs),
              ttlInSeconds)

      // Called after every add. Whatever it evicts is reported as `DATA_EXPIRED` only when
      // `notifyOnExpiry` is set.
      val oldest = deliveryStoreProvider.getStore(receiverPackageName).removeOldest()
      if (this.notifyOnExpiry && oldest.isPresent) {
        val callback = deliveryCallback
        callback?.dispatchNotificationWithAck(
            NotificationInfoFactory.fromNotificationDeliveryInfo(oldest.get()),
            oldest.get(),
            CrossPackageOperationOutcome(
                CrossPackageOperationResult.DATA_EXPIRED, Optional.of("Oldest notification in shared preference")),
            null)
      }
    } else {
      // The key joins id and package, for example "n1" and "com.app" give "n1_com.app".
      // `notifyCallbackOfFailure` builds the same key to find the entry again.
      val storeKey = notificationInfo.pushNotifId + "_" + receiverPackageName
      val evictedNotif =
          notificationHistoryCacheHelper
              .getStore(receiverPackageName)
              .putDeliveryInfo(
                  storeKey,
                  NotificationDeliveryInfo(
                      0L,
                      Optional.of(notificationInfo.logEvent),
                      toOptionalLong(notificationInfo.enqueueTimeMs),
                      notificationInfo.jobId,
                      notificationInfo.source,
                      Optional.of(notificationInfo.mqttProcessTimeMs),
                      notificationInfo.pushNotifId,
                      receiverPackageName))

      // A cache eviction is reported as expired whatever `notifyOnExpiry` says.
      if (evictedNotif != null) {
        val callback = deliveryCallback
        callback?.dispatchNotificationWithAck(
            NotificationInfoFactory.fromNotificationDeliveryInfo(evictedNotif),
            evictedNotif,
            CrossPackageOperationOutcome(
                CrossPackageOperationResult.DATA_EXPIRED, Optional.of("Oldest in non-persistent cache")),
            null)
      }
    }
  }

  private fun deliverByBroadcast(intent: Intent): CrossPackageOperationOutcome {
    // Only these three actions are delivered. Any other action gets `DATA_INVALID`, with the
    // action appended directly to the message.
    if ("com.facebook.rti.fbns.intent.RECEIVE" == intent.action ||
        "com.facebook.rti.fbns.intent.RECEIVE_RTC" == intent.action ||
        "com.facebook.rti.fbns.intent.RECEIVE_VR" == intent.action) {
      // Android skips packages in the stopped state unless this flag is set, and
      // `FLAG_RECEIVER_FOREGROUND` lets the receiver run at foreground priority.
      intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
      if (newTaskFlag) {
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
      }

      val targetPackage = intent.`package`

      // The reliable path needs a known package, the sender's approval for it and the kill switch
      // off. If the helper reports not started, control falls through to the default send.
      if (targetPackage != null && fbnsBroadcastSender.shouldUseReliableDelivery(targetPackage) && !isReliableDeliveryKilled()) {
        DebugLog.debug(TAG, "Using reliable delivery mechanism for package: $targetPackage")
        val reliableResult = reliableDeliveryHelper.deliver(intent)
        DebugLog.debug(TAG, "Reliable delivery result: strategy=${reliableResult.strategy}, success=${reliableResult.started}")
        if (reliableResult.started) {
          return CrossPackageOperationOutcome(CrossPackageOperationResult.BROADCAST_SENT)
        }
        DebugLog.warn(TAG, "Failed reliable send, falling back to default delivery")
      }

      val notificationFactory = intentHelperProvider.create(securityContextHelper, intent)

      if (targetPackage != null) {
        // The allowlist helper is called for the target before the default send. With a null
        // package this step is skipped and null is passed on.
        deviceIdleTempAllowlistHelper.addToTempAllowlist(targetPackage)
      }
      return notificationFactory.getCrossPackageOperation(targetPackage)
    } else {
      return CrossPackageOperationOutcome(
          CrossPackageOperationResult.DATA_INVALID,
          Optional.of("Invalid action for notification delivery" + intent.action))
    }
  }

  /**
   * A permanent failure triggers the ack dispatch of stored info. Any other non-success uses the
   * plain dispatch, and success dispatches nothing. In all three cases the entry in the store for
   * `notificationInfo.receiverPackageName` is marked as broadcast.
   */
  private fun notifyDeliveryResult(
      notificationInfo: FbnsNotificationInfo,
      result: CrossPackageOperationOutcome,
      foundToken: String?) {
    DebugLog.debug(TAG, "deliverNotification %s result %s", notificationInfo.pushNotifId, result.result)
    if (result.result.isPermanentFailure) {
      notifyCallbackOfFailure(notificationInfo, result, foundToken)
    } else if (!result.result.isSucceeded) {
      val callback = deliveryCallback
      callback?.dispatchNotification(notificationInfo, result, foundToken)
    }
    deliveryStoreProvider
        .getStore(notificationInfo.receiverPackageName)
        .markBroadcastSent(notificationInfo.pushNotifId, notificationInfo.receiverPackageName)
  }

  /**
   * `persistAll` short-circuits, so the payload is parsed only when it is off. A null type (no
   * data or a bad payload) still persists. For example, data `{"type":"voip"}` gives false.
   */
  private fun shouldPersist(intent: Intent) = persistAll || getMessageType(intent).let {
    DebugLog.warn(TAG, "delivered message type - %s", it)
    it != "voip"
  }

  private fun notifyCallbackOfFailure(
      notificationInfo: FbnsNotificationInfo,
      failure: CrossPackageOperationOutcome,
      token: String?) {
    // The history cache holds the skip-storage entries, so it is checked first and the persistent
    // store second. If neither holds the id, no ack dispatch happens.
    var notificationDeliveryInfo: Optional<NotificationDeliveryInfo> =
        Optional.fromNullable(notificationHistoryCacheHelper.getStore(notificationInfo.receiverPackageName).removeDeliveryInfo(
            notificationInfo.pushNotifId + "_" + notificationInfo.receiverPackageName))

    if (!notificationDeliveryInfo.isPresent) {
      notificationDeliveryInfo =
          removeNotification(notificationInfo.pushNotifId, notificationInfo.receiverPackageName)
    }

    if (notificationDeliveryInfo.isPresent) {
      val callback = this.deliveryCallback
      callback?.dispatchNotificationWithAck(
          notificationInfo, notificationDeliveryInfo.get(), failure, token)
    }
  }

  /**
   * `getString` also throws `JSONException` when the `type` key is missing, so that case returns
   * null too.
   */
  private fun getMessageType(intent: Intent): String? {
    val data = intent.getStringExtra("data")
    if (data != null && !data.isEmpty()) {
      try {
        return JSONObject(data).getString("type")
      } catch (e: JSONException) {
        DebugLog.warn(TAG, "Not a json payload format.", e)
      }
    }
    return null
  }

  /**
   * Read on every call, so the switch can change between deliveries.
   */
  private fun isReliableDeliveryKilled(): Boolean = reliableDeliveryKillSwitchProvider()

  companion object {
    private const val TAG = "FbnsNotificationDeliverer"
  }
}
