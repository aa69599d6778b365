/*
 * Hands out one NotificationHistoryCache per store name, created on first request and then reused.
 * Calls with the same resolved name share one instance, and getStore is synchronized so two
 * threads cannot create duplicates.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.rti.mqtt.manager.StorageConfig
import java.util.HashMap

/**
 * Keeps one history store per configured store name. Empty or unknown
 * names share the "default" store.
 */
class DeliveryStoreRegistry(private val notificationDeliveryStoreConfigMap: Map<String, StorageConfig?>) {

    private val storeCache: MutableMap<String, NotificationHistoryCache?> = HashMap()

    @Synchronized
    fun getStore(storeName: String?): NotificationHistoryCache {
        var effectiveStoreName: String? = storeName
        // Example: with config keys {"a"}, both "b" and "" resolve to "default". The config values
        // themselves are never read.
        if (effectiveStoreName.isNullOrEmpty() || !notificationDeliveryStoreConfigMap.containsKey(effectiveStoreName)) {
            effectiveStoreName = "default"
        }
        return if (storeCache.containsKey(effectiveStoreName)) {
            storeCache[effectiveStoreName] ?: NotificationHistoryCache()
        } else {
            val newStore = NotificationHistoryCache()
            storeCache[effectiveStoreName] = newStore
            newStore
        }
    }
}
