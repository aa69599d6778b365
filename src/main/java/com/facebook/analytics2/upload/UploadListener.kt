/*
 * Hooks for batch uploads: batch start and end notifications, and an upload call that reports its
 * outcome through a success or failure runnable. By default the listener is disabled, asynchronous
 * and intercepts no events.
 */
package com.facebook.analytics2.upload

import android.content.Context
import com.facebook.analytics2.session.BatchSession
import com.facebook.crudolib.params.ParamsMap

interface UploadListener {
  /**
   * The default does nothing.
   */
  fun onBatchStart(context: Context, batchSession: BatchSession) {
  }

  fun upload(
      context: Context,
      endpoint: String,
      payload: ParamsMap,
      batchSession: BatchSession,
      uploadGroupId: String,
      timelineEventId: Long?,
      onSuccess: Runnable,
      onFailure: Runnable)

  fun onBatchEnd(batchSession: BatchSession)

  fun isEnabled(): Boolean {
    return false
  }

  /**
   * The default returns false for every event.
   */
  fun interceptEvent(event: String, extra: String?, params: ParamsMap?): Boolean {
    return false
  }

  fun isSynchronous(): Boolean {
    return false
  }
}
