/*
 * Decodes the body of one MQTT message after its fixed header has been read into the inherited
 * header field. readBody picks a reader by header.type and returns a ConnectHeader, ReturnCode,
 * MessageId or PublishInfo, or null for any other type. Readers that pull single bytes straight
 * from the stream take them off the inherited remainingLength themselves. When extended topics are
 * enabled, publish topics carrying ids are reduced to their base topic and the ids are logged.
 */
package com.facebook.rti.mqtt.protocol.codec;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.mqtt.common.analytics.MqttAnalyticsLogger;
import com.facebook.rti.mqtt.protocol.messages.ConnectHeader;
import com.facebook.rti.mqtt.protocol.messages.MessageHeader;
import com.facebook.rti.mqtt.protocol.messages.MessageId;
import com.facebook.rti.mqtt.protocol.messages.PublishInfo;
import com.facebook.rti.mqtt.protocol.messages.ReturnCode;
import com.facebook.rti.mqtt.protocol.messages.extended.ExtendedTopic;

import java.io.DataInputStream;
import java.io.IOException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MessageDecoder extends BufferingInterceptor {

  private final MqttAnalyticsLogger analytics;
  private final boolean extendedTopicsEnabled;

  /**
   * networkHeader and argv go unchanged to BufferingInterceptor; analytics is used only to log
   * publish ids.
   */
  public MessageDecoder(MessageHeader networkHeader, int argv, MqttAnalyticsLogger analytics, boolean extendedTopicsEnabled) {
    super(networkHeader, argv);
    this.analytics = analytics;
    this.extendedTopicsEnabled = extendedTopicsEnabled;
  }

  @Override
  public Object readBody(DataInputStream inputStream) throws IOException {
    // SUBSCRIBE and UNSUBSCRIBE share the ack reader, so their body is read here as just a
    // two-byte message id.
    switch (header.type) {
      case CONNECT:
        return readConnect(inputStream);

      case CONNACK:
        return readConnack(inputStream);

      case SUBSCRIBE:
      case UNSUBSCRIBE:
      case SUBACK:
      case UNSUBACK:
      case PUBACK:
        return readAck(inputStream);

      case PUBLISH:
        return readPublish(inputStream);

      default:
        return null;
    }
  }

  protected ConnectHeader readConnect(DataInputStream inputStream) throws IOException {
    String protoName = readString(inputStream);
    // Any protocol name other than "MQTToT" closes the stream before the exception is thrown.
    if (!"MQTToT".equals(protoName)) {
      inputStream.close();
      throw new IOException("Invalid input - missing header");
    }

    byte protoVersion = inputStream.readByte();
    int flags = inputStream.readUnsignedByte();
    // The version and flag bytes were read directly from the stream, so these two bytes are
    // subtracted here.
    remainingLength -= 2;
    int keepAlive = readShort(inputStream);

    // The flag bits follow the MQTT connect flags 0x80, 0x40, 0x04 and 0x20, then the two-bit
    // field 0x18 shifted down by 3, then 0x02; for example, flags 0xCA give true, true, false,
    // false, 1, true.
    ConnectHeader connectHeader = new ConnectHeader(
        protoVersion,
        (flags & 0x80) == 0x80,
        (flags & 0x40) == 0x40,
        (flags & 0x04) == 0x04,
        (flags & 0x20) == 0x20,
        (flags & 0x18) >> 3,
        (flags & 0x02) == 0x02,
        keepAlive);

    return connectHeader;
  }

  private ReturnCode readConnack(DataInputStream inputStream) throws IOException {
    // The first CONNACK byte is read and discarded; only the second becomes the return code.
    inputStream.readUnsignedByte();
    byte returnCode = inputStream.readByte();
    remainingLength -= 2;
    return new ReturnCode(returnCode);
  }

  private MessageId readAck(DataInputStream inputStream) throws IOException {
    int messageId = readShort(inputStream);
    return new MessageId(messageId);
  }

  private PublishInfo readPublish(DataInputStream inputStream) throws IOException {
    String topic = readString(inputStream);
    if (extendedTopicsEnabled) {
      ExtendedTopic parsedTopic = ExtendedTopic.fromString(topic);
      // The parsed base topic replaces the raw one only when it is non-empty and ids were found;
      // otherwise the raw topic string is kept.
      if (!parsedTopic.topic.isEmpty() && parsedTopic.hasIds()) {
        topic = parsedTopic.topic;
        analytics.logPublishIds(parsedTopic.senderId, parsedTopic.messageId, parsedTopic.recipientId);
      }
    }
    // A message id is only present when the QoS level is above zero
    int messageId = header.messageId > 0 ? readShort(inputStream) : -1;
    // -1 marks a publish that was read without a message id.
    return new PublishInfo(topic, messageId);
  }
}
