/*
 * A Runnable that closes one stream through the gateway's stream client, passing the connection id
 * and whether to keep the stream's state. The readiness check only feeds the log, and the close
 * runs either way.
 */
package com.facebook.rti.pushv2.gateway

import com.facebook.debug.logging.DebugLog

internal class StreamDisconnectTask(
  private val gateway: GatewayClientUtils,
  private val streamName: String,
  private val connectionId: String,
  private val retainState: Boolean,
) : Runnable {
  override fun run() {
    val isReady = gateway.isReady(streamName)
    DebugLog.debug(
      "NotifGatewayClient",
      "disconnecting/'%s'/isReady = %s",
      streamName,
      isReady,
    )
    gateway.getStreamClient().closeStream(streamName, connectionId, retainState)
  }
}
