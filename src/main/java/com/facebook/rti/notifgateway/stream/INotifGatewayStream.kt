package com.facebook.rti.notifgateway.stream

import com.facebook.keep.annotations.DoNotStrip

/** Represents a NotifGateway stream and its associated operations. */
@DoNotStrip
interface INotifGatewayStream {
  /**
   * Publishes data to the stream.
   *
   * @param data The payload to publish.
   * @param sendCallback The callback to notify on success or failure.
   */
  fun publish(data: ByteArray, sendCallback: NotifGatewaySendCallback)

  /** Closes the stream. */
  fun closeStream()
}
