package com.facebook.rti.notifgateway.interfaces

/** Notifies the client of stream connection state changes.  */
interface StreamConnectionCallback {
  /**
   * Called when a new stream has finished initialization.
   *
   * @param streamName the name of the stream that was initialized.
   */
  fun onStreamReady(streamName: String)

  /**
   * Called when a stream closes itself.
   *
   * @param streamName the name of the stream that was closed.
   */
  fun onStreamClosed(streamName: String)
}
