/*
 * Builds and writes a complete MQTT CONNECT packet from a DataMessage. Client-info and connect
 * fields are gathered into nested MqttStruct objects, serialized through a CompactWriter into an
 * in-memory buffer, and then passed through PayloadEncoder. Only after that is the final payload
 * size known, so the fixed header, the "MQTToT" variable header and the payload are written
 * afterwards, in that order. filterSubscriptions applies the same TopicRegistry rule that the
 * encoder uses for subscribe topics.
 */
package com.facebook.rti.mqtt.protocol.codec;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.payload.PayloadEncoder;
import com.facebook.rti.common.serialization.CompactWriter;
import com.facebook.rti.common.serialization.TopicRegistry;
import com.facebook.rti.mqtt.protocol.messages.ConnectHeader;
import com.facebook.rti.mqtt.protocol.messages.ConnectPayload;
import com.facebook.rti.mqtt.protocol.messages.ConnectPayloadUserName;
import com.facebook.rti.mqtt.protocol.messages.DataMessage;
import com.facebook.rti.mqtt.protocol.messages.MessageHeader;
import com.facebook.rti.mqtt.protocol.messages.MqttConnect;
import com.facebook.rti.mqtt.protocol.messages.MqttStruct;
import com.facebook.rti.mqtt.protocol.messages.Subscription;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes a connect message's payload and writes it, together with the MQTT fixed header and the
 * connect variable header, as a wire-ready MQTT Connect message.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class ConnectEncoder implements TerminalInterceptor {

  @Override
  public int encode(DataOutputStream out, DataMessage message)
      throws IOException {
    // The header supplies the first byte, connectHeader supplies the version, flags and
    // keep-alive, and connectPayload supplies everything serialized into the payload.
    MessageHeader header = message.getHeader();
    ConnectHeader connectHeader = message.getConnectHeader();
    ConnectPayload connectPayload = message.getConnectPayload();

    // 512 is only the starting capacity; the buffer grows if the serialized payload is larger.
    ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream(512);
    CompactWriter cw = new CompactWriter(payloadBuffer);

    // Serialize the Payload into a byte array
    ConnectPayloadUserName payloadName = connectPayload.userName;
    // This struct is nested inside the connect struct below under CLIENT_INFO, and several of its
    // fields are always set to null here.
    MqttStruct clientInfo = new MqttStruct(MqttConnect.EventType.ClientInfo);
    clientInfo.setField(MqttConnect.USER_ID, payloadName.userId);
    clientInfo.setField(MqttConnect.AGENT, payloadName.agent);
    clientInfo.setField(MqttConnect.CAPABILITIES, payloadName.capabilities);
    clientInfo.setField(MqttConnect.ENDPOINT_CAPABILITIES, payloadName.endpointCapabilities);
    clientInfo.setField(MqttConnect.PUBLISH_FORMAT, payloadName.publishFormat);
    clientInfo.setField(MqttConnect.NO_AUTOMATIC_FOREGROUND, payloadName.noAutomaticForeground);
    clientInfo.setField(MqttConnect.MAKE_USER_AVAILABLE_IN_FOREGROUND, payloadName.makeUserAvailableInForeground);
    clientInfo.setField(MqttConnect.DEVICE_CLIENT_ID, payloadName.deviceClientId);
    clientInfo.setField(MqttConnect.INITIAL_FOREGROUND_STATE, payloadName.initialForegroundState);
    clientInfo.setField(MqttConnect.NETWORK_TYPE, payloadName.networkType);
    clientInfo.setField(MqttConnect.NETWORK_SUBTYPE, payloadName.networkSubtype);
    clientInfo.setField(MqttConnect.MQTT_SESSION_ID, payloadName.mqttSessionId);
    clientInfo.setField(MqttConnect.TIMEZONE_ID, null);
    List<Integer> topics = new ArrayList<>();
    // Each subscribe topic is replaced by its registry id, keeping list order, and a topic with no
    // id is dropped silently; for example, two topics with only one known give a one-element list.
    for (String subscribeTopic : payloadName.subscribeTopics) {
      Integer topicId = TopicRegistry.getTopicId(subscribeTopic);
      if (topicId != null) {
        topics.add(topicId);
      }
    }
    clientInfo.setField(MqttConnect.SUBSCRIBE_TOPICS, topics);
    clientInfo.setField(MqttConnect.CLIENT_TYPE, payloadName.clientType);
    // A non-null appId must be a decimal number: "123" becomes 123L, while a non-numeric value
    // makes Long.parseLong throw NumberFormatException out of encode.
    clientInfo.setField(MqttConnect.APP_ID, payloadName.appId == null ? null : Long.parseLong(payloadName.appId));
    clientInfo.setField(MqttConnect.FBNS_CONNECTION_KEY, null);
    clientInfo.setField(MqttConnect.FBNS_CONNECTION_SECRET, null);
    clientInfo.setField(MqttConnect.DATACENTER_PREFERENCE, payloadName.datacenterPreference);
    clientInfo.setField(MqttConnect.CONNECT_HASH, payloadName.connectHash);
    clientInfo.setField(MqttConnect.CLIENT_STACK, payloadName.clientStack);
    clientInfo.setField(MqttConnect.LOGGER_USER_ID, payloadName.loggerUserId);

    MqttStruct payload = new MqttStruct(MqttConnect.EventType.ConnectMessage);
    payload.setField(MqttConnect.CLIENT_IDENTIFIER, connectPayload.clientIdentifier);
    payload.setField(MqttConnect.WILL_TOPIC, connectPayload.willTopic);
    payload.setField(MqttConnect.WILL_MESSAGE, connectPayload.willMessage);
    payload.setField(MqttConnect.CLIENT_INFO, clientInfo);
    payload.setField(MqttConnect.PASSWORD, connectPayload.password);
    payload.setField(MqttConnect.FORCED_FULL_SYNC, null);
    payload.setField(MqttConnect.LEGACY_PASSWORD, null);
    payload.setField(MqttConnect.PREVIOUS_STATE, null);
    payload.setField(MqttConnect.NEW_PREVIOUS_STATE, null);
    payload.setField(MqttConnect.APP_SPECIFIC_INFO, payloadName.appSpecificInfo);
    payload.setField(MqttConnect.CONNECT_EXTRAS, connectPayload.connectExtras);
    // The override struct is attached only when a host is given; its port is always 0 and its
    // address null.
    if (connectPayload.phpOverride != null) {
      MqttStruct phpOverride = new MqttStruct(MqttConnect.EventType.PhpOvrride);
      phpOverride.setField(MqttConnect.PHP_OVERRIDE_HOST, connectPayload.phpOverride);
      phpOverride.setField(MqttConnect.PHP_OVERRIDE_PORT, 0);
      phpOverride.setField(MqttConnect.PHP_OVERRIDE_ADDRESS, null);
      payload.setField(MqttConnect.PHP_OVERRIDE, phpOverride);
    }

    // Everything must be written into payloadBuffer before its bytes are taken on the next line.
    payload.write(cw);

    // The encoded bytes, not the raw buffer, are what is counted and sent, so their length drives
    // messageLength.
    byte[] payloadBytes = PayloadEncoder.encode(payloadBuffer.toByteArray());

    // Protocol name with its length (2 + 6), protocol level (1), connect flags (1),
    // keep alive (2) and the payload
    int messageLength = 12 + payloadBytes.length;

    // Write an MQTT Header
    out.writeByte(Interceptor.encodeHeaderByte(header));
    // headerLength counts the type byte plus whatever writeRemainingLength reports for the length
    // field.
    int headerLength = 1 + Interceptor.writeRemainingLength(out, messageLength);

    // Length-prefixed protocol name "MQTToT"
    out.writeByte(0);
    // The two-byte big-endian length 0, 6 must match the six characters that follow; changing the
    // name means changing this count and the 12 in messageLength.
    out.writeByte(6);
    out.writeByte('M');
    out.writeByte('Q');
    out.writeByte('T');
    out.writeByte('T');
    out.writeByte('o');
    out.writeByte('T');

    // Write a protocol connect header
    out.write(connectHeader.protocolVersion);

    // out.write(int) sends only the low byte, both here and for protocolVersion above.
    out.write(Interceptor.encodeConnectFlags(connectHeader));

    // writeShort sends the low 16 bits of keepAlive, high byte first.
    out.writeShort(connectHeader.keepAlive);

    out.write(payloadBytes, 0, payloadBytes.length);

    // Flush all the data up to the OS
    out.flush();

    // For example, a 100-byte encoded payload gives messageLength 112; if writeRemainingLength
    // returns 1, the result is 1 + 1 + 112 = 114.
    return headerLength + messageLength;
  }

  @Override
  public List<Subscription> filterSubscriptions(List<Subscription> subscriptions) {
    // Builds a new list of the subscriptions whose topic has a registry id, in input order,
    // without modifying the passed list; an empty input gives an empty list.
    List<Subscription> filteredSubs = new ArrayList<>();
    for (Subscription sub : subscriptions) {
      if (TopicRegistry.getTopicId(sub.topic) != null) {
        filteredSubs.add(sub);
      }
    }

    return filteredSubs;
  }

}
