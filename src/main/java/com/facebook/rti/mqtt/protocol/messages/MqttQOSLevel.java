/*
 * Maps the numeric MQTT QoS values 0, 1 and 2 to named levels and back; fromInt scans the three
 * constants for a matching value.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** MQTT delivery levels, as carried in bits 1-2 of the fixed header. */
public enum MqttQOSLevel {
  FIRE_AND_FORGET(0),
  ACKNOWLEDGED_DELIVERY(1),
  ASSURED_DELIVERY(2);

  public final int value;

  MqttQOSLevel(int value) {
    this.value = value;
  }

  public static MqttQOSLevel fromInt(int value) {
    for (MqttQOSLevel level : values()) {
      if (level.value == value) {
        return level;
      }
    }
    // Any other number, such as 3 or -1, is rejected here rather than mapped to a default.
    throw new IllegalArgumentException("Unknown QoS level " + value);
  }
}
