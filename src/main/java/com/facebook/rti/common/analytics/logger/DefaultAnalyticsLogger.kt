/*
 * Puts an on/off gate in front of an uploader, and the factory always builds an
 * OperationalAnalyticsLogger as that uploader. log() either stamps the event and passes it on, or
 * records a separate marker event on the operational logger instead. The gated event itself is not
 * kept anywhere, so only the count of markers shows how much was held back.
 */
package com.facebook.rti.common.analytics.logger

import android.content.Context
import com.facebook.rti.common.analytics.AnalyticsEvent
import com.facebook.rti.common.analytics.EventLogger
import com.facebook.rti.common.analytics.reporting.ErrorListener
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.util.ValueProvider

/**
 * The push service's analytics events: sent only while the gate answers true, tagged with the
 * account and the logging module, and batched to the endpoint. Events the gate holds back are
 * counted on the operational logger.
 */
class DefaultAnalyticsLogger
private constructor(
    private val gate: ValueProvider,
    private val module: String,
    private val accountId: String,
    private val uploader: EventLogger,
    private val operationalLogger: ErrorListener,
) : EventLogger {

  override fun log(event: AnalyticsEvent) {
    // Anything other than Boolean true closes the gate, including null or a non-Boolean value.
    if (gate.get() != true) {
      operationalLogger.log(AnalyticsEvent("analytics_event_gated", module))
      return
    }
    // The account id and module are written onto the caller's own event object before it is handed
    // on, so that object carries them afterwards.
    event.setUserId(accountId)
    event.extras["module"] = module
    uploader.log(event)
  }

  companion object {
    @JvmStatic
    fun newDefaultAnalyticsLogger(
        context: Context,
        gate: ValueProvider,
        preferences: PreferenceStore,
        module: String,
        endpoint: ValueProvider,
        accountId: String,
        appId: String,
        deviceId: String,
        operationalLogger: ErrorListener,
    ): DefaultAnalyticsLogger =
        DefaultAnalyticsLogger(
            gate,
            module,
            accountId,
            OperationalAnalyticsLogger(context, deviceId, appId, endpoint),
            operationalLogger)
  }
}
