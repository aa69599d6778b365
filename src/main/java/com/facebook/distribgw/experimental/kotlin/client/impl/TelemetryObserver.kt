/*
 * Receives a TelemetryEvent when it starts and again when it ends.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

interface TelemetryObserver {
  fun onEventStart(event: TelemetryEvent)

  fun onEventEnd(event: TelemetryEvent)
}
