package com.facebook.rti.notifgateway.interfaces

/** Gives the client incoming data streamed from the server.  */
interface StreamDataCallback {
  /**
   * called when data is received from the server.
   *
   * @param streamName the name of the stream that data was received from.
   * @param data the data received.
   */
  fun onDataReceived(streamName: String, data: ByteArray)
}
