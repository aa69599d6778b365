/*
 * Fourteen packet types, each with its numeric code.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** MQTT control packet types; the value is the type code in the fixed header's high nibble. */
public enum MessageType {
  CONNECT(1),
  CONNACK(2),
  PUBLISH(3),
  PUBACK(4),
  PUBREC(5),
  PUBREL(6),
  PUBCOMP(7),
  SUBSCRIBE(8),
  SUBACK(9),
  UNSUBSCRIBE(10),
  UNSUBACK(11),
  PINGREQ(12),
  PINGRESP(13),
  DISCONNECT(14);

  /**
   * Codes run from 1 to 14, one above the ordinal, so encode the value and never ordinal(). 14 <<
   * 4 is 0xE0, which still fits in one byte.
   */
  public final int value;

  MessageType(int value) {
    this.value = value;
  }
}
