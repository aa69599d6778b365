/*
 * Runnable that copies the sender's shared reliable-delivery map into a JSON object while holding
 * that map's lock. It then writes the JSON text to the preference store under
 * "reliable_delivery_packages", the key the loader reads. Each run replaces the whole stored
 * string.
 */
package com.facebook.rti.pushv2.common

import com.facebook.debug.logging.DebugLog
import org.json.JSONException
import org.json.JSONObject

/** Saves the reliable delivery settings to preferences.  */
internal class ReliableDeliverySaver(internal val store: FbnsBroadcastSender) : Runnable {
    override fun run() {
        // Serialize current settings to JSON
        val prefs = FbnsBroadcastSender.getPreferenceStore(store)
        val serialized = JSONObject()
        try {
            val numEntries = synchronized(FbnsBroadcastSender.getReliableDeliveryPackages(store)) {
                for (entry in FbnsBroadcastSender.getReliableDeliveryPackages(store).entries) {
                    serialized.put(entry.key, entry.value)
                }
                FbnsBroadcastSender.getReliableDeliveryPackages(store).size
            }
            // The write runs outside the lock, so it persists the copy taken above even if the map
            // changes meanwhile.
            prefs
                    .edit()
                    .putString("reliable_delivery_packages", serialized.toString())
                    ?.commitWithLog("FbnsBroadcastSender", "Failed to save reliable delivery preferences")
            DebugLog.i("FbnsBroadcastSender", "Saved reliable delivery settings for ${numEntries} packages")
        } catch (e: JSONException) {
            DebugLog.e("FbnsBroadcastSender", "Failed to serialize reliable delivery preferences", e)
        }
    }
}
