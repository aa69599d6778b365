/*
 * Extends the event handler contract with per-name sampling decisions, batched dispatch of
 * records, and reset and readiness hooks.
 */
package com.facebook.analytics2.fabric.handler

import com.facebook.sampling.SamplingResult

interface SamplingEventHandler : EventHandler {
  val isSamplingEnabled: Boolean
  fun sample(eventName: String): SamplingResult
  /**
   * Takes an array of nullable records together with a separate count.
   */
  fun dispatchEvents(records: Array<EventRecord?>, count: Int)
  fun reset()
  fun ensureReady()
  /**
   * Defaults to 0 unless an implementation overrides it.
   */
  val defaultRate: Long
    get() = 0
}
