/*
 * A Runnable, scheduled after a backoff, that asks the gateway to retry one named stream.
 */
package com.facebook.rti.pushv2.gateway

internal class StreamRetryTask(private val gateway: GatewayClientUtils, private val streamName: String) : Runnable {
  override fun run() = gateway.retryStream(streamName)
}
