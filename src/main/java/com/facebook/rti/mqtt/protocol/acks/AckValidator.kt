package com.facebook.rti.mqtt.protocol.acks

/**
 * Used to validate a publish ack based on senderId and message.
 */
interface AckValidator {
  /**
   * Tells whether the publish is acknowledged.
   *
   * @param messageId Message ID of the publish ack
   * @param qos The QOS of the publish
   * @param senderIds The senderIds associated with the publish
   * @return true if the publish is acknowledged, otherwise false
   */
  fun isAcknowledged(messageId: Int, qos: Int, senderIds: List<Long?>?): Boolean

  /**
   * Tells whether the publish is acknowledged.
   *
   * @param messageId Message ID of the publish ack.
   * @param topic The topic of the original publish.
   * @param qos The QOS of the publish.
   * @param senderId The senderId associated with the publish.
   * @param lowWaterMark The lowWaterMark associated with the publish.
   * @param parentSenderIds The parentSenderIds associated with the publish.
   * @return true if the publish is acknowledged, otherwise false.
   */
  fun isAcknowledgedForTopic(
      messageId: Int,
      topic: String?,
      qos: Int,
      senderId: String?,
      lowWaterMark: Int,
      parentSenderIds: List<Long?>?
  ): Boolean
}
