/*
 * Routes stream operations by stream name to the handler registered for it in a concurrent map,
 * which subclasses fill when they create a stream. Close, publish and both connection queries look
 * the name up first. With a null or unknown name, the queries return false, close does nothing and
 * publish reports a failure through its callback.
 */
package com.facebook.rti.notifgateway

import com.facebook.rti.notifgateway.analytics.AnalyticsLogger
import com.facebook.rti.notifgateway.interfaces.PublishCallback
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler
import java.util.concurrent.ConcurrentHashMap

/**
 * What the gateway clients share: the handler of each stream by name. Closing, publishing and the
 * connection state go to the stream's handler; creating a stream is the client's own.
 */
abstract class NotifGatewayClientBase(val fbnsDgwLogger: AnalyticsLogger) :
    NotifGatewayStreamManager {
  /**
   * Subclasses write it in createStream, and it is read from any calling thread. Nothing here
   * removes an entry, so a closed stream's handler stays mapped until another handler replaces it.
   */
  protected val streamHandlerByStream = ConcurrentHashMap<String, NotifGatewayStreamHandler>()

  /**
   * A null errorCode is passed on to the handler as "closeStream".
   */
  override fun closeStream(
      streamName: String?,
      errorCode: String?,
      cancelAllPendingCallbacks: Boolean
  ) {
    // A close asked for by the app tells no one: the app knows, and decides itself whether to
    // open the stream again. Sends still waiting for an ack fail when the stream goes.
    streamName?.let { streamHandlerByStream[it] }?.closeStream(errorCode ?: "closeStream")
  }

  override fun isStreamConnected(streamName: String?): Boolean =
      streamName?.let { streamHandlerByStream[it] }?.isConnected() == true

  override fun isStreamConnectedOrConnecting(streamName: String?): Boolean {
    val handler = streamName?.let { streamHandlerByStream[it] } ?: return false
    return handler.isConnected() || handler.isConnecting()
  }

  override fun publish(
      streamName: String?,
      messageBytes: ByteArray?,
      publishCallback: PublishCallback?,
      pubSeqId: String
  ) {
    val handler = streamName?.let { streamHandlerByStream[it] }
    // If any of the three is missing, the publish ends here, and the callback, when one exists,
    // hears of it through onSendFailure.
    if (handler == null || messageBytes == null || publishCallback == null) {
      publishCallback?.onSendFailure("stream not found: $streamName")
      return
    }
    handler.publish(messageBytes, publishCallback, pubSeqId)
  }
}
