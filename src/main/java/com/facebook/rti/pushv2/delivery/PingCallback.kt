/*
 * Receives the outcome of a ping publish and only writes a debug log. The error and message are
 * ignored.
 */
package com.facebook.rti.pushv2.delivery

import com.facebook.debug.logging.DebugLog
import com.facebook.rti.pushv2.gateway.GatewayError
import com.facebook.rti.pushv2.gateway.GatewayListener

class PingCallback internal constructor() : GatewayListener {
  override fun onReady() {
    DebugLog.debug(PingScheduler.TAG, "service/ping/publish/success")
  }

  override fun onError(error: GatewayError, message: String?) {
    DebugLog.debug(PingScheduler.TAG, "service/ping/publish/failed")
  }
}
