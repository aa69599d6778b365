/*
 * Hands out one preference-backed delivery store per configured name, building each lazily and
 * caching it for later callers. getStore folds a null, empty or unconfigured name into "default",
 * looks up that name's StorageConfig, and builds a PreferencesNotificationDeliveryStore with it.
 * It keeps the result in storesByName, and stores returns a snapshot of everything built so far.
 * Both public members synchronize on the instance, so creating a store and copying the list do not
 * interleave.
 */
package com.facebook.rti.pushv2.delivery

import android.content.Context
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.time.Clock
import com.facebook.rti.mqtt.manager.NotificationDeliveryStore
import com.facebook.rti.mqtt.manager.PreferencesNotificationDeliveryStore
import com.facebook.rti.mqtt.manager.StorageConfig

class NotificationDeliveryStores(
    appContext: Context,
    private val serviceName: String,
    private val debugMode: Boolean,
    private val notificationDeliveryStoreConfigMap: Map<String, StorageConfig>,
    private val clock: Clock,
    private val preferencesManagerProvider: PreferenceStoreFactory
) {
    private val context: Context

    private val storesByName: MutableMap<String?, NotificationDeliveryStore>

    /**
     * Returns a fresh ArrayList, so callers can iterate it while getStore goes on adding stores.
     */
    @get:Synchronized
    val stores: List<NotificationDeliveryStore>
        get() = ArrayList(storesByName.values)

    init {
        context = appContext
        storesByName = HashMap<String?, NotificationDeliveryStore>()
    }

    @Synchronized
    fun getStore(storeName: String?): NotificationDeliveryStore {
        // Example: with the map holding only "ads", "ads" is kept, while "chat", "" and null all
        // resolve to "default".
        val storeName = if (storeName == null || storeName.length == 0 || !notificationDeliveryStoreConfigMap.containsKey(storeName)) {
            "default"
        } else {
            storeName
        }
        if (storesByName.containsKey(storeName)) {
            val storage = storesByName[storeName]
            // Map.get is nullable even after containsKey, so the elvis branch builds a store with
            // default config rather than returning null; that store is not cached.
            return storage
                ?: PreferencesNotificationDeliveryStore(
                    context,
                    serviceName + "_FBNS_LITE",
                    false,
                    debugMode,
                    StorageConfig.defaults(),
                    clock,
                    preferencesManagerProvider)
        }
        val storage: NotificationDeliveryStore = PreferencesNotificationDeliveryStore(
            context,
            serviceName + "_FBNS_LITE",
            false,
            debugMode,
            getStoreConfig(storeName),
            clock,
            preferencesManagerProvider)
        // Caching under the resolved name means every later request for that name, including each
        // unknown name that falls back to "default", gets this same instance.
        storesByName.put(storeName, storage)
        return storage
    }

    private fun getStoreConfig(storeName: String): StorageConfig {
        // A name absent from the map, or mapped to null, gets StorageConfig.defaults().
        return if (notificationDeliveryStoreConfigMap.containsKey(storeName))
            notificationDeliveryStoreConfigMap[storeName] ?: StorageConfig.defaults()
        else StorageConfig.defaults()
    }
}
