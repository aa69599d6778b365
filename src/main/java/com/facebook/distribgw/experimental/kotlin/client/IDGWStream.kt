package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

/**
 * Represents a stream within a distributed gateway stream group.
 */
@Experimental
interface IDGWStream {
  /**
   * Get the stream ID assigned by DGW.
   */
  val streamId: Int

  /**
   * Send data to the stream and get notified on completion.
   */
  fun send(data: ByteArray, callback: SendCallback)

  /**
   * Send data without waiting for completion notification.
   */
  fun sendAndForget(data: ByteArray)

  /**
   * Mark that the client has finished sending data.
   */
  fun clientHasFinishedSending()
}
