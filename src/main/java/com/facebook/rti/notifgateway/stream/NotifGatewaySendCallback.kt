/*
 * Forwards the outcome of one send: an ack passes straight through, while a failure is first
 * logged with the stream name and then forwarded. A null publisher callback turns both into
 * no-ops, apart from the log line.
 */
package com.facebook.rti.notifgateway.stream

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.notifgateway.interfaces.PublishCallback

/** Passes the outcome of one send on a stream to the publisher's callback. */
class NotifGatewaySendCallback(
    private val streamName: String,
    private val publishCallback: PublishCallback?,
) {
  fun onMessageAcked() {
    publishCallback?.onMessageAcked()
  }

  fun onSendFailure(failureMessage: String) {
    DebugLog.warn(TAG, "%s send failed: %s", streamName, failureMessage)
    publishCallback?.onSendFailure(failureMessage)
  }

  private companion object {
    const val TAG = "NotifGatewaySendCallback"
  }
}
