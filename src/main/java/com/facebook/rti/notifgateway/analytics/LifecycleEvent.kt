/*
 * Serializes one lifecycle event as a JSON object with the name and formatted time at the top
 * level, and the event type, stream name, uuid, elapsed time and serialized extras nested under
 * "extra".
 */
package com.facebook.rti.notifgateway.analytics

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.analytics.AnalyticsEvent
import com.facebook.rti.common.analytics.TimeUtils
import com.facebook.rti.push.service.stats.StatsSerializer
import org.json.JSONException
import org.json.JSONObject

/**
 * Event class for FBNS DGW lifecycle event logging.
 */
class LifecycleEvent(private val eventType: String, module: String) :
    AnalyticsEvent(EVENT_NAME, module) {
    /**
     * Ignores the user id and returns this event unchanged.
     */
    override fun setUserId(userId: String): AnalyticsEvent = this

    var timeSinceStartMs: Long = 0

    var streamName: String = ""

    var requestUuid: String = ""

    override fun toJson(): JSONObject {
        val event = JSONObject()
        // A JSONException is logged and the partly filled object is still returned, so toJson
        // never throws it.
        try {
            event.put("name", name)
            event.put("time", TimeUtils.formatTime(timeMs))

            val extraInfo = JSONObject()
            extraInfo.put("event", eventType)
            extraInfo.put("stream_name", streamName)
            extraInfo.put("uuid", requestUuid)
            extraInfo.put("time_since_start_ms", timeSinceStartMs)
            extraInfo.put("extra_info", StatsSerializer.serialize(extras))
            event.put("extra", extraInfo)
        } catch (e: JSONException) {
            DebugLog.logWarning("FbnsDgwEvent", e, "Failed to convert fbns dgw event to json")
        }

        return event
    }

    companion object {
        private const val EVENT_NAME = "fbns_dgw_lifecycle"
    }
}
