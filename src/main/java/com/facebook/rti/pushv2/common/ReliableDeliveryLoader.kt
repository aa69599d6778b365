/*
 * Runnable that reads a JSON object of package-to-boolean flags from the sender's preference store
 * under "reliable_delivery_packages". It merges each entry into the sender's shared
 * reliable-delivery map while holding that map's lock. Stored keys overwrite matching entries, and
 * entries absent from the JSON are kept.
 */
package com.facebook.rti.pushv2.common

import com.facebook.debug.logging.DebugLog
import org.json.JSONException
import org.json.JSONObject

internal class ReliableDeliveryLoader(internal val store: FbnsBroadcastSender) : Runnable {
    override fun run() {
        val prefs = FbnsBroadcastSender.getPreferenceStore(store)

        // Read the stored JSON from the preferences store
        val map = prefs.getString("reliable_delivery_packages", "")
        // An absent or empty stored string skips parsing and leaves the map unchanged.
        if (!map.isNullOrEmpty()) {
            try {
                // Restore the JSON entries
                val jsonObject = JSONObject(map)
                val keys = jsonObject.keys()
                val mapCopy = FbnsBroadcastSender.getReliableDeliveryPackages(store)
                val numEntries = synchronized(mapCopy) {
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // A non-boolean value throws JSONException, which is caught below; entries
                        // already put before it stay in the map.
                        val value = jsonObject.getBoolean(key)
                        FbnsBroadcastSender.getReliableDeliveryPackages(store).put(key, value)
                    }
                    FbnsBroadcastSender.getReliableDeliveryPackages(store).size
                }
                DebugLog.i("FbnsBroadcastSender", "Loaded reliable delivery settings for ${numEntries} packages")
            } catch (e: JSONException) {
                DebugLog.e("FbnsBroadcastSender", "Failed to parse reliable delivery preferences", e)
            }
        }
    }
}
