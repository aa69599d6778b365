/*
 * Bridges the gateway client's SendCallback to NotifGatewaySendCallback: success becomes
 * onMessageAcked, and a failure passes on only its message text.
 */
package com.facebook.rti.notifgateway.stream

import com.facebook.distribgw.experimental.kotlin.client.SendCallback
import com.facebook.distribgw.experimental.kotlin.client.SendFailure

class SendCallbackAdapter(
    private val callback: NotifGatewaySendCallback,
) : SendCallback {
  override fun onSuccess() {
    callback.onMessageAcked()
  }

  override fun onFailure(failure: SendFailure) {
    callback.onSendFailure(failure.message)
  }
}
