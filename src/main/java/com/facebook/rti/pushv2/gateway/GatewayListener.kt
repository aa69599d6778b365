/*
 * Callback for a gateway operation: onReady on success, onError with a code and optional message.
 */
package com.facebook.rti.pushv2.gateway

interface GatewayListener {
  fun onReady()

  fun onError(code: GatewayError, message: String?)
}
