/*
 * Stream connection states: handlers start DISCONNECTED, are set CONNECTING, then become CONNECTED
 * when ready.
 */
package com.facebook.rti.notifgateway.interfaces

enum class DGWStreamConnectionState {
  DISCONNECTED,
  CONNECTING,
  CONNECTED
}
