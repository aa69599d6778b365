/*
 * Carries one logged event's name, parameters, timestamp and trace id, together with sampling,
 * ordering and delivery bookkeeping.
 */
package com.facebook.analytics2.fabric.handler

import com.facebook.crudolib.params.ParamsMap
import com.facebook.sampling.SamplingResult

class EventRecord(
    val eventName: String,
    val eventParams: ParamsMap,
    val timestampMs: Long,
    val traceId: String,
    private val samplingResult: SamplingResult,
    private val sequenceNumber: Long,
    private val priority: Long,
    private val sampled: Boolean
) {
  var category: String? = null
  private val attempts: Long = 1
  /**
   * Stays at -1 until a flush time is assigned; dropTimeMs below starts the same way.
   */
  var flushTimeMs: Long = -1
  var dropTimeMs: Long = -1
  var retryCount: Long = 0

  /**
   * Releases the parameter map through ParamsMap.release, so eventParams should not be read after
   * this call.
   */
  fun release() {
    eventParams.release()
  }
}
