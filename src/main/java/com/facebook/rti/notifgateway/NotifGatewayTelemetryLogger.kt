package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent
import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryObserver
import com.facebook.rti.notifgateway.NotifGatewayKotlinDGWClient.Companion.LOG_TAG

/**
 * Only writes debug logs. Points are listed by name and annotations as key=value pairs; empty
 * lists print as [].
 */
class NotifGatewayTelemetryLogger : TelemetryObserver {
  override fun logStreamGroupEvent(event: TelemetryEvent) {
    DebugLog.debug(
        LOG_TAG,
        "streamGroupEvent points=[%s] annotations=[%s]",
        event.points.joinToString { it.getPointName() },
        event.annotations.entries.joinToString { "${it.key}=${it.value}" },
    )
  }

  override fun logStreamEvent(event: TelemetryEvent) {
    DebugLog.debug(
        LOG_TAG,
        "streamEvent points=[%s] annotations=[%s]",
        event.points.joinToString { it.getPointName() },
        event.annotations.entries.joinToString { "${it.key}=${it.value}" },
    )
  }
}
