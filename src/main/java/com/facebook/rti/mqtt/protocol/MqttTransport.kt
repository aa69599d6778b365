/*
 * Declares what an MQTT transport offers: connecting, starting and stopping, pinging, and
 * publishing a connect payload. It also covers subscribing to topics, writing a payload to a topic
 * and sending subscriptions, and it exposes the client id, host and protocol version. connect,
 * ping, subscribe, write and sendAll declare IOException, so callers of those must handle I/O
 * failure.
 */
package com.facebook.rti.mqtt.protocol

import com.facebook.rti.mqtt.common.analytics.MetricListener
import com.facebook.rti.mqtt.protocol.messages.ConnectPayload
import com.facebook.rti.mqtt.protocol.messages.PublishMessage
import com.facebook.rti.mqtt.protocol.messages.Subscription
import java.io.IOException

interface MqttTransport {
  @Throws(IOException::class)
  fun connect()

  fun onEvent(what: Int, key: Any?)
  fun register(registrar: Registration?, metricListener: MetricListener?)
  fun start()
  fun stop()

  @Throws(IOException::class)
  fun ping()
  fun publish(
      deviceId: String?,
      type: Int,
      cleanSession: Boolean,
      payload: ConnectPayload?,
      messageId: Int,
      mlite: Boolean
  )

  @Throws(IOException::class)
  fun subscribe(topics: List<String?>?, messageId: Int)

  @Throws(IOException::class)
  fun write(topic: String?, payload: ByteArray?, qos: Int, messageType: Int)

  @Throws(IOException::class)
  fun sendAll(subscriptions: List<Subscription?>?, messageId: Int)

  fun getClientId(): String?
  fun getHost(): String?
  fun getProtocolVersion(): Byte
  fun encodeMessage(message: PublishMessage?): String?
}
