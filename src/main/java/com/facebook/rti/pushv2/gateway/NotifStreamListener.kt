/*
 * Reacts to stream lifecycle callbacks using state held by GatewayClientUtils. When a stream
 * becomes ready, it wakes the threads waiting on that stream's condition, forwards the event and
 * resets the stream's retry count. When a stream closes, it raises the count and schedules a
 * StreamRetryTask after an exponential backoff.
 */
package com.facebook.rti.pushv2.gateway

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback
import kotlin.math.min
import kotlin.math.pow

class NotifStreamListener(private val gateway: GatewayClientUtils) : StreamConnectionCallback {
  override fun onStreamReady(streamName: String) {
    DebugLog.debug(
      "NotifGatewayClient",
      "onStreamReady $streamName",
    )
    val state = gateway.getStreamStates()[streamName]
    // With no state for this name, the ?. chain skips locking and signalling, but the listener is
    // still notified.
    state?.lock?.lock()
    try {
      state?.condition?.signalAll()
    } finally {
      state?.lock?.unlock()
    }
    gateway.getStreamListener().onStreamReady(streamName)
    // The reset comes after the listener call, so the next close starts the backoff again from
    // retry 1.
    gateway.getRetryCounts()[streamName] = 0
  }

  override fun onStreamClosed(streamName: String) {
    var retries = gateway.getRetryCounts()[streamName] ?: 0
    retries++
    gateway.getRetryCounts()[streamName] = retries
    // The delay is 1.5^retries seconds, capped by config: retry 1 waits 1500 ms, and retry 4 waits
    // 5062 ms.
    val backoffMs = min(
      (1.5.pow(retries) * 1000L.toDouble()).toLong(),
      gateway.getConfig().maxConnectionRetryBackoffDelayMS
    )
    DebugLog.debug(
      "NotifGatewayClient",
      "onStreamMustRetry $streamName, attempt=$retries, delayMs=$backoffMs",
    )
    gateway.getScheduler().schedule(backoffMs, StreamRetryTask(gateway, streamName))
  }
}
