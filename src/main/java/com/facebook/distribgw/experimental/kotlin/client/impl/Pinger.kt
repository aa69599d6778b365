package com.facebook.distribgw.experimental.kotlin.client.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sends periodic pings and invokes a timeout callback when the sent pings
 * are not answered in time.
 */
internal class Pinger(private val scope: CoroutineScope) {
  private var pingJob: Job? = null
  private var timeoutJob: Job? = null
  private var sendPing: (() -> Unit)? = null
  internal var onTimeout: (() -> Unit)? = null

  internal var intervalMs: Long = 0L
  internal var timeoutMs: Long = 0L
  internal var running = false

  private var pingsSent = 0
  private var pongsReceived = 0

  /**
   * The first ping goes out after intervalMs. Each ping then arms a timeout of timeoutMs.
   */
  fun start(sendPing: () -> Unit, onTimeout: () -> Unit, intervalMs: Long, timeoutMs: Long) {
    this.sendPing = sendPing
    this.onTimeout = onTimeout
    this.intervalMs = intervalMs
    this.timeoutMs = timeoutMs
    running = true
    schedulePing()
  }

  fun onPongReceived() {
    // Ignored before start() and after reset(), which clears sendPing.
    if (sendPing == null) return
    onTick()
  }

  /**
   * Checks whether all outgoing pings have been answered; if so, cancels the
   * current timeout and, while running, schedules the next ping.
   */
  fun onTick() {
    // The timeout is cleared only once this count catches up with pingsSent. Example: with 2 sent
    // and 1 counted, it keeps running.
    pongsReceived++
    if (pongsReceived >= pingsSent) {
      cancelTimeoutJob()
      if (running) schedulePing()
    }
  }

  /**
   * Unlike pause(), this drops callbacks and counters, so only start() can resume.
   */
  fun reset() {
    running = false
    cancelPingJob()
    cancelTimeoutJob()
    sendPing = null
    onTimeout = null
    pingsSent = 0
    pongsReceived = 0
  }

  fun pause() {
    running = false
    cancelPingJob()
    cancelTimeoutJob()
  }

  /** Restarts pinging after pause(); does nothing before start(), after reset() or while running. */
  fun resume() {
    if (sendPing == null || running) return
    running = true
    schedulePing()
  }

  private fun sendPingAndScheduleTimeout() {
    pingsSent++
    sendPing?.invoke()
    scheduleTimeout()
  }

  private fun schedulePing() {
    cancelPingJob()
    pingJob =
        scope.launch {
          delay(intervalMs)
          // Rechecked after the delay in case pause() ran meanwhile.
          if (running) sendPingAndScheduleTimeout()
        }
  }

  private fun scheduleTimeout() {
    cancelTimeoutJob()
    timeoutJob =
        scope.launch {
          delay(timeoutMs)
          // Pinging is not stopped here. The callback decides what follows.
          onTimeout?.invoke()
        }
  }

  private fun cancelPingJob() {
    pingJob?.cancel()
    pingJob = null
  }

  private fun cancelTimeoutJob() {
    timeoutJob?.cancel()
    timeoutJob = null
  }
}
