/*
 * Adapts a gateway client stream to INotifGatewayStream. Publishing forwards the bytes with a
 * wrapped callback, and closing only signals that the client has finished sending.
 */
package com.facebook.rti.notifgateway.stream

import com.facebook.distribgw.experimental.kotlin.client.IDGWStream

class DgwNotifGatewayStream(
    private val dgwStream: IDGWStream,
) : INotifGatewayStream {
  override fun publish(
      data: ByteArray,
      sendCallback: NotifGatewaySendCallback,
  ) {
    dgwStream.send(data, SendCallbackAdapter(sendCallback))
  }

  override fun closeStream() {
    dgwStream.clientHasFinishedSending()
  }
}
