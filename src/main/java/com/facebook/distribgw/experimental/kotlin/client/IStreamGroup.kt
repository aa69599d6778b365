package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

/**
 * Represents a group of streams.
 */
@Experimental
interface IStreamGroup {

  /**
   * Initialize the stream group.
   */
  fun initialize()

  /**
   * Get the unique ID of this stream group.
   */
  val id: Long

  /**
   * Get the current connection state.
   */
  val connectionState: ConnectionState

  /**
   * Shutdown the stream group gracefully.
   * @param reason Optional reason for the shutdown
   */
  fun shutdown(reason: String = "Stream group shutting down")

  /**
   * Establish a stream within this stream group and optionally send data on it.
   * Each stream gets its own listener for receiving data.
   *
   * @param headers HTTP headers for the stream info
   * @param listener Receives IDGWStream once ready, then stream data callbacks
   * @param data Data to send (optional)
   * @param sendCallback Optional callback invoked when sending completes
   */
  fun establishStream(
      headers: Map<String, String>,
      listener: StreamEventListener,
      data: ByteArray? = null,
      sendCallback: SendCallback? = null,
  )
}
