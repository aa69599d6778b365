/*
 * Adapts DGW stream events to a NotifGatewayStreamHandler, one callback per stream. Ready streams
 * are wrapped in DgwNotifGatewayStream, enums are passed on as their numeric values, and errors
 * are also logged as warnings.
 */
package com.facebook.rti.notifgateway

import com.facebook.debug.logging.DebugLog
import com.facebook.distribgw.experimental.kotlin.client.DrainReason
import com.facebook.distribgw.experimental.kotlin.client.EndOfDataReason
import com.facebook.distribgw.experimental.kotlin.client.IDGWStream
import com.facebook.distribgw.experimental.kotlin.client.StreamError
import com.facebook.distribgw.experimental.kotlin.client.StreamEventListener
import com.facebook.rti.notifgateway.NotifGatewayKotlinDGWClient.Companion.LOG_TAG
import com.facebook.rti.notifgateway.stream.DgwNotifGatewayStream
import com.facebook.rti.notifgateway.streamhandler.NotifGatewayStreamHandler

internal class NotifGatewayStreamCallback(private val handler: NotifGatewayStreamHandler) :
    StreamEventListener {
  override fun onStream(stream: IDGWStream) {
    handler.onStreamReady(DgwNotifGatewayStream(stream))
  }

  override fun onData(data: ByteArray) {
    handler.onDataPayload(data)
  }

  /**
   * The message is logged here and passed on unchanged together with the error's numeric code.
   */
  override fun onError(error: StreamError, message: String) {
    DebugLog.warn(LOG_TAG, "onStreamError: %s", message)
    handler.onStreamError(error.value, message)
  }

  /**
   * The end-of-data reason is dropped; the handler only learns that the server finished sending.
   */
  override fun onEndOfData(reason: EndOfDataReason) {
    handler.onServerHasFinishedSending()
  }

  override fun onDrain(drainReason: DrainReason) {
    handler.onStreamMustDrain(drainReason.value)
  }
}
