/*
 * Wraps a SendCallback so that completion on the wire and the ack each record a timestamped point
 * on the telemetry event before being forwarded. Failures are forwarded without a point.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import com.facebook.distribgw.experimental.kotlin.client.SendCallback
import com.facebook.distribgw.experimental.kotlin.client.SendFailure

/** Delegates to inner [delegate], appending lifecycle points to [TelemetryEvent]. */
internal class TelemetryCallbacks(
    private val delegate: SendCallback,
    private val telemetryEvent: TelemetryEvent,
) : SendCallback {
  override fun onComplete() {
    // The point is added before delegating, so its timestamp comes before anything the delegate
    // does.
    telemetryEvent.addPoint("send_message_over_wire")
    delegate.onComplete()
  }

  override fun onSuccess() {
    telemetryEvent.addPoint("send_message_acked")
    delegate.onSuccess()
  }

  override fun onFailure(failure: SendFailure) {
    delegate.onFailure(failure)
  }
}
