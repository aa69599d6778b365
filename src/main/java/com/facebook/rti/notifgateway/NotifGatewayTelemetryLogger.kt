/*
 * Debug-logs each DGW telemetry event at its start and end, listing point names and key=value
 * annotations joined with commas, e.g. points=[A, B] annotations=[k=v].
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryObserver
import com.facebook.rti.notifgateway.NotifGatewayKotlinDGWClient.Companion.LOG_TAG

class NotifGatewayTelemetryLogger : TelemetryObserver {
  /**
   * Nothing is stored between start and end, so the two log lines are neither matched up nor
   * timed.
   */
  override fun onEventStart(event: TelemetryEvent) {
    DebugLog.debug(
        LOG_TAG,
        "eventStart points=[%s] annotations=[%s]",
        event.getPoints().joinToString { it.name },
        event.getAnnotations().entries.joinToString { "${it.key}=${it.value}" },
    )
  }

  override fun onEventEnd(event: TelemetryEvent) {
    DebugLog.debug(
        LOG_TAG,
        "eventEnd points=[%s] annotations=[%s]",
        event.getPoints().joinToString { it.name },
        event.getAnnotations().entries.joinToString { "${it.key}=${it.value}" },
    )
  }
}
