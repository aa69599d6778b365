/*
 * One callback taking three string ids, in sender, message, recipient order.
 */
package com.facebook.rti.mqtt.common.analytics;

/** Receives the ids carried by extended publish topics as the decoder reads them. */
public interface MqttAnalyticsLogger {
  void logPublishIds(String senderId, String messageId, String recipientId);
}
