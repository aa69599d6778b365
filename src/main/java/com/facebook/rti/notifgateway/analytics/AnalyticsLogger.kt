/*
 * Builds LifecycleEvent records for stream and exception events and hands them to an EventLogger,
 * doing nothing at all when disabled. Both log methods copy the caller's extras and add shared
 * fields: a fixed flag, the current qeContext, the device id and, when a Context was given, a
 * snapshot of the active network. qeContext is mutable and read at each log call, so setting it
 * affects only events logged afterwards.
 */
package com.facebook.rti.notifgateway.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.analytics.EventLogger

/**
 * Helper class to log events in the context of the native NGW client.
 */
class AnalyticsLogger(
    private val analyticsLogger: EventLogger,
    private val containerPackage: String,
    private val enabled: Boolean,
    private val dgwDeviceId: String,
    context: Context? = null,
) {
    /**
     * Only the application context is kept, so a passed Activity or similar short-lived context is
     * not held by this logger.
     */
    private val context = context?.applicationContext

    fun isEnabled() = enabled

    fun logStreamEvent(
        eventType: String,
        streamName: String,
        requestUuid: String,
        timeSinceStartMs: Long,
        extraData: Map<String, String?> = mapOf(),
    ) {
        if (!enabled) return

        val event =
            LifecycleEvent(
                eventType = eventType,
                module = containerPackage,
            )
        event.streamName = streamName
        event.requestUuid = requestUuid
        event.timeSinceStartMs = timeSinceStartMs
        event.extras = withCommonParams(extraData)
        DebugLog.log("FbnsDgwAnalyticsLogger", "Event: %s", event)
        analyticsLogger.log(event)
    }

    fun logExceptionEvent(
        eventType: String,
        exc: String? = null,
        extraData: Map<String, String?> = mapOf(),
    ) {
        if (!enabled) return

        val event =
            LifecycleEvent(
                eventType = eventType,
                module = containerPackage,
            )
        // The exception text is added under "exc" after the common params, so it replaces a caller
        // extra with that key; a null exc adds nothing.
        event.extras = withCommonParams(extraData).apply { exc?.let { put("exc", it) } }
        DebugLog.log("FbnsDgwAnalyticsLogger", "Event: %s", event)
        analyticsLogger.log(event)
    }

    /**
     * Returns a new map, so the caller's extras are never modified; common keys overwrite caller
     * keys of the same name.
     */
    private fun withCommonParams(extraData: Map<String, String?>): MutableMap<String, String?> {
        val result = extraData.toMutableMap()
        result["l"] = "true"
        result["qe_context"] = qeContext
        result["di"] = dgwDeviceId
        addNetworkInfo(result)
        return result
    }

    var qeContext: String? = null

    /**
     * Empty strings mark that network info was looked up but could not be determined.
     */
    private fun fillUnknownNetworkFields(result: MutableMap<String, String?>) {
        result["network_type"] = ""
        result["is_validated"] = ""
        result["is_captive"] = ""
        result["is_metered"] = ""
        result["is_roaming"] = ""
    }

    private fun addNetworkInfo(result: MutableMap<String, String?>) {
        try {
            // With no Context the network keys are left out entirely, unlike the failure paths
            // below, which set them to empty strings.
            val context = context ?: return
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: run { fillUnknownNetworkFields(result); return }
            val nc =
                cm.getNetworkCapabilities(cm.activeNetwork)
                    ?: run { fillUnknownNetworkFields(result); return }

            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
            // WIFI.
            result["network_type"] = when {
                nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
                else -> "OTHER"
            }
            result["is_validated"] = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).toString()
            result["is_captive"] = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL).toString()
            // Metered and roaming come from negating the NOT_METERED and NOT_ROAMING capabilities;
            // roaming stays empty below Android P.
            result["is_metered"] = (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)).toString()
            result["is_roaming"] =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)).toString()
                } else {
                    ""
                }
        } catch (e: Exception) {
            DebugLog.logError("FbnsDgwAnalyticsLogger", "Failed to get network info", e)
            fillUnknownNetworkFields(result)
        }
    }
}
