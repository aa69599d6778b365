/*
 * Holds the topic and message id of one PUBLISH, and toString renders them as, for example,
 * "topic:t messageId:5" for logging.
 */
package com.facebook.rti.mqtt.protocol.messages;

/** The PUBLISH variable header; messageId is -1 at QoS 0, where none is sent. */
public class PublishInfo {
  public final String topic;
  public final int messageId;

  public PublishInfo(String topic, int messageId) {
    this.topic = topic;
    this.messageId = messageId;
  }

  @Override
  public String toString() {
    return "topic:" + topic + " messageId:" + messageId;
  }
}
