/*
 * A TelemetryObserver that ignores every event, used as DGWClient's default.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

class NoOpTelemetryObserver : TelemetryObserver {
  override fun onEventStart(event: TelemetryEvent) {}

  override fun onEventEnd(event: TelemetryEvent) {}
}
