package com.facebook.rti.mqtt.protocol.messages.extended

/**
 * The topic string of the mqtt publish message packet looks like one of these:
 * ```
 *    base_topic
 *    base_topic|senderId
 *    base_topic|senderIdrecipientId
 *    base_topic#messageId
 *    base_topic#messageIdsenderIdrecipientId
 * ```
 *
 * The ids follow each other without separators. The senderId and recipientId are strings of length 11.
 * The messageId (MQTT_ID) is a string of length 22 that does not start with "#".
 * An id that fails these checks is left as an empty string.
 */
class ExtendedTopic
private constructor(
    @JvmField val topic: String,
    @JvmField val senderId: String?,
    @JvmField var messageId: String?,
    @JvmField val recipientId: String?
) {

  // The isNullOrEmpty checks also cover null, which messageId can hold because it is a public var.
  fun hasIds(): Boolean =
      !senderId.isNullOrEmpty() || !messageId.isNullOrEmpty() || !recipientId.isNullOrEmpty()

  /** Used to build an ExtendedTopic object. All fields are optional. */
  class Builder {
    // Unset or rejected ids stay as "", not null, so hasIds() relies on the empty check.
    private var topic: String = ""
    private var senderId: String? = ""
    private var messageId: String? = ""
    private var recipientId: String? = ""

    /** Sets the base_topic of the ExtendedTopic object. */
    fun setTopic(topic: String): Builder {
      this.topic = topic
      return this
    }

    /**
     * Sets the senderId of the ExtendedTopic object, it must be a string of length 11.
     * An invalid string is ignored.
     */
    fun setSenderId(senderId: String?): Builder {
      if (isShortId(senderId)) {
        this.senderId = senderId
      }
      return this
    }

    /**
     * Sets the messageId (MQTT_ID) of the ExtendedTopic object, it must be a string of length 22
     * that does not start with "#". An invalid string is ignored.
     */
    fun setMessageId(messageId: String?): Builder {
      if (isMessageId(messageId)) {
        this.messageId = messageId
      }
      return this
    }

    /**
     * Sets the recipientId of the ExtendedTopic object, it must be a string of length 11.
     * An invalid string is ignored.
     */
    fun setRecipientId(recipientId: String?): Builder {
      if (isShortId(recipientId)) {
        this.recipientId = recipientId
      }
      return this
    }

    /**
     * Builds the ExtendedTopic object.
     */
    fun build(): ExtendedTopic {
      return ExtendedTopic(topic, senderId, messageId, recipientId)
    }

    companion object {
      fun newBuilder(): Builder {
        return Builder()
      }
    }
  }

  companion object {
    private const val SHORT_ID_LENGTH = 11
    private const val MESSAGE_ID_LENGTH = 22

    fun isMessageId(messageId: String?): Boolean {
      return !messageId.isNullOrEmpty() && !messageId.startsWith("#") && messageId.length == 22
    }

    /**
     * Only the length is checked; any characters are accepted.
     */
    private fun isShortId(shortId: String?): Boolean {
      return !shortId.isNullOrEmpty() && shortId.length == 11
    }

    /**
     * Parses the given extended topic string and returns an ExtendedTopic object that represents it.
     */
    @JvmStatic
    fun fromString(extendedTopic: String): ExtendedTopic {
      val builder: Builder = Builder.newBuilder()
      // When both separators are present, "|" wins: in "a#b|c" the split is at "|", so the topic
      // is "a#b" and "#" is not read as a separator.
      val seperationIndex = if (extendedTopic.contains("|")) extendedTopic.indexOf("|") else extendedTopic.indexOf("#")
      if (seperationIndex < 0) {
        // No separator: the whole string is the topic
        builder.setTopic(extendedTopic)
        return builder.build()
      }
      // A leading separator gives an empty topic while ids are still parsed from the rest.
      val topic = if (seperationIndex == 0) "" else extendedTopic.substring(0, seperationIndex)
      builder.setTopic(topic)
      // The suffix keeps its separator character, which is why every offset below starts at 1.
      val partsForIdSeparator = extendedTopic.substring(seperationIndex)
      if (partsForIdSeparator.startsWith("|")) {
        // Only suffixes of exactly 12 or 23 characters carry ids; any other length leaves both ids
        // empty.
        if (partsForIdSeparator.length == 1 + SHORT_ID_LENGTH) {
          // base_topic|senderId
          builder.setSenderId(partsForIdSeparator.substring(1))
        } else if (partsForIdSeparator.length == 1 + SHORT_ID_LENGTH + SHORT_ID_LENGTH) {
          // base_topic|senderIdrecipientId
          val midIndex = 1 + SHORT_ID_LENGTH
          builder.setSenderId(partsForIdSeparator.substring(1, midIndex))
          builder.setRecipientId(partsForIdSeparator.substring(midIndex))
        }
      }
      if (partsForIdSeparator.startsWith("#")) {
        // Accepted lengths are 23 (1 + 22) or 45 (1 + 22 + 11 + 11); anything else keeps only the
        // topic.
        if (partsForIdSeparator.length == 1 + MESSAGE_ID_LENGTH) {
          // base_topic#messageId
          builder.setMessageId(partsForIdSeparator.substring(1))
        } else if (partsForIdSeparator.length ==
                1 + MESSAGE_ID_LENGTH + SHORT_ID_LENGTH + SHORT_ID_LENGTH) {
          // base_topic#messageIdsenderIdrecipientId
          val midIndex = 1 + MESSAGE_ID_LENGTH
          val midIndexFinal = midIndex + SHORT_ID_LENGTH
          builder.setMessageId(partsForIdSeparator.substring(1, midIndex))
          // For a 45-character suffix, the messageId is [1, 23), the senderId is [23, 34) and the
          // recipientId is [34, 45).
          builder.setSenderId(partsForIdSeparator.substring(midIndex, midIndexFinal))
          builder.setRecipientId(partsForIdSeparator.substring(midIndexFinal))
        }
      }
      return builder.build()
    }
  }
}
