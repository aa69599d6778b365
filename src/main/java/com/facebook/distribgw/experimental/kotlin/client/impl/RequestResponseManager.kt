/*
 * Tracks sends that are waiting for an ack, keyed by ack id, each with its own timeout coroutine
 * on the given scope. completeSend reports success, onAckTimeout reports a Timeout failure and
 * then calls onAckFailed, and failAllPending fails everything left. Only the call that removes an
 * entry from the map invokes that entry's callbacks.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

import com.facebook.distribgw.experimental.kotlin.client.SendCallback
import com.facebook.distribgw.experimental.kotlin.client.SendFailure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

internal class RequestResponseManager(
    private val scope: CoroutineScope,
    private val onAckFailed: (() -> Unit)?,
) {
  private val pending = ConcurrentHashMap<Int, PendingSend>()

  private data class PendingSend(val callbacks: SendCallback, val timeoutJob: Job)

  fun registerSend(
      ackId: Int,
      callbacks: SendCallback,
      timeoutMs: Long,
  ) {
    val timeoutJob =
        scope.launch {
          delay(timeoutMs)
          onAckTimeout(ackId)
        }
    pending[ackId] = PendingSend(callbacks, timeoutJob)
  }

  /**
   * An unknown or already finished ackId is ignored.
   */
  fun completeSend(ackId: Int) {
    pending.remove(ackId)?.let { send ->
      send.timeoutJob.cancel()
      send.callbacks.onSuccess()
    }
  }

  internal fun onAckTimeout(ackId: Int) {
    // Does not cancel the timeout job, because this method is normally called from inside that
    // job.
    pending.remove(ackId)?.let { send ->
      send.callbacks.onFailure(SendFailure("Send timed out for ackId=$ackId", SendFailure.Type.Timeout))
      onAckFailed?.invoke()
    }
  }

  fun failAllPending(message: String, type: SendFailure.Type) {
    // Keys of a ConcurrentHashMap can be removed while iterating. A null from remove skips ids
    // that were completed or timed out concurrently.
    for (ackId in pending.keys) {
      pending.remove(ackId)?.let { send ->
        send.timeoutJob.cancel()
        send.callbacks.onFailure(SendFailure(message, type))
      }
    }
  }
}
