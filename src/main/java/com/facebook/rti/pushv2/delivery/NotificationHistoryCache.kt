/*
 * Tracks recently seen notifications in two bounded structures. A list of (id, package) pairs is
 * used to reject duplicates, and an insertion-ordered map from cache key to delivery info drops
 * its oldest entry when full. addNotification and removeOldestNotification work on the list
 * without locking, while the delivery-info methods synchronize on a private lock. The list only
 * shrinks when a caller invokes removeOldestNotification after it has grown past 100.
 */
package com.facebook.rti.pushv2.delivery

import android.util.Pair
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo
import java.util.LinkedHashMap
import java.util.LinkedList

class NotificationHistoryCache {
    // (pushNotifId, packageName) pairs already seen
    private val pendingNotifications: LinkedList<Pair<String?, String?>>

    // cache key -> delivery info, oldest entry evicted first when full
    private val deliveryInfoCache: LinkedHashMap<String?, NotificationDeliveryInfo?>

    /**
     * Guards only deliveryInfoCache; pendingNotifications is read and written without it.
     */
    private val lock: Any

    init {
        pendingNotifications = LinkedList<Pair<String?, String?>>()
        deliveryInfoCache = LinkedHashMap<String?, NotificationDeliveryInfo?>()
        lock = Object()
    }

    fun addNotification(
        pushNotifId: String,
        packageName: String
    ): Boolean {
        if (pushNotifId.length == 0) {
            return false
        }
        // Because the check is <=, an add is accepted at size 100, so the list can reach 101
        // entries; at 101 every further add is refused. The duplicate check is a linear scan using
        // Pair equality.
        if (this.pendingNotifications.size <= NUM_MAX_PENDING_NOTIFICATIONS) {
            val notif = Pair<String?, String?>(pushNotifId, packageName)
            if (pendingNotifications.contains(notif)) {
                return false
            }
            this.pendingNotifications.add(notif)
            return true
        }
        DebugLog.warn(
            TAG,
            "Limit reached: Ignore notification. Missing logic to discard old notifications from buffer?"
        )
        return false
    }

    fun removeOldestNotification(): Pair<String?, String?>? {
        // Pops only at 101 or more entries, returning the earliest-added pair; below that it
        // returns null and leaves the list alone.
        if (this.pendingNotifications.size > NUM_MAX_PENDING_NOTIFICATIONS) {
            DebugLog.warn(
                TAG,
                "notifications %d size limit reached",
                NUM_MAX_PENDING_NOTIFICATIONS
            )
            return pendingNotifications.removeFirst()
        }
        return null
    }

    fun putDeliveryInfo(
        cacheKey: String,
        notificationDeliveryInfo: NotificationDeliveryInfo
    ): NotificationDeliveryInfo? {
        var evictedNdi: NotificationDeliveryInfo? = null
        synchronized(this.lock) {
            // LinkedHashMap keeps insertion order, so the iterator's first key is the oldest
            // insert. With 100 entries, adding a 101st removes that oldest entry and returns its
            // info. Re-putting an existing key at capacity still evicts the oldest entry, leaving
            // 99.
            if (deliveryInfoCache.size >= NUM_MAX_PENDING_NOTIFICATIONS) {
                evictedNdi = deliveryInfoCache.remove(
                    deliveryInfoCache
                        .keys
                        .iterator()
                        .next())
            }
            deliveryInfoCache.put(cacheKey, notificationDeliveryInfo)
        }
        return evictedNdi
    }

    fun removeDeliveryInfo(nonPersistentNotificationAckCacheKey: String): NotificationDeliveryInfo? {
        synchronized(this.lock) {
            return deliveryInfoCache.remove(
                nonPersistentNotificationAckCacheKey
            )
        }
    }

    companion object {
        private const val NUM_MAX_PENDING_NOTIFICATIONS =
            100
        private const val TAG = "NotificationHistoryCache"
    }
}
