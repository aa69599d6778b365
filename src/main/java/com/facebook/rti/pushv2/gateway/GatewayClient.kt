/*
 * Gateway contract: connect, disconnect a named stream while optionally keeping its state, shut
 * down, start sessions, and send byte payloads with listener callbacks.
 */
package com.facebook.rti.pushv2.gateway

interface GatewayClient {
  fun connect()

  fun disconnect(streamName: String = "service_stopped", retainState: Boolean = false)

  fun shutdown()

  fun publish(data: ByteArray, listener: GatewayListener?)

  fun startSession()

  fun publishToTopic(data: ByteArray, listener: GatewayListener?, topic: String?)

  fun sendRequest(data: ByteArray, listener: GatewayListener?)

}
