/*
 * Models each decoded wire frame as one subclass of a sealed type, so callers can match on it
 * exhaustively. Frames tied to a stream share a stream id through StreamFrame, while drain, ping,
 * pong, deauth and empty frames carry no stream id. The classes holding byte arrays override
 * equality and hashing to compare array contents, so two frames decoded from identical bytes
 * compare equal.
 */
package com.facebook.distribgw.experimental.kotlin.client.backport

/** Decoded representation of a single protocol frame. */
sealed class Frame {
  /**
   * Parent of every frame tied to one stream; FrameCodec reads the id as an unsigned 16-bit value,
   * so decoded ids fall in 0..65535.
   */
  sealed class StreamFrame(val streamId: Int) : Frame() {
    class EstabStreamFrame(streamId: Int, val encodedParams: ByteArray) :
      StreamFrame(streamId) {

      /**
       * ByteArray equality is by identity, so the params are compared with contentEquals;
       * otherwise two decodes of the same bytes would differ.
       */
      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EstabStreamFrame) return false
        return streamId == other.streamId && encodedParams.contentEquals(other.encodedParams)
      }

      /**
       * Must agree with equals, so it hashes array contents: streamId 5 gives 31 * 5 +
       * encodedParams.contentHashCode().
       */
      override fun hashCode(): Int {
        var result = streamId
        result = 31 * result + encodedParams.contentHashCode()
        return result
      }

      override fun toString(): String =
        "EstabStream(streamId=$streamId, encodedParams=${encodedParams.contentToString()})"
    }

    /**
     * When decoded, ackId is the low 15 bits of the payload's first two bytes and requiresAck is
     * bit 15; data holds the bytes after those two.
     */
    class DataFrame(streamId: Int, val requiresAck: Boolean, val ackId: Int, val data: ByteArray) :
      StreamFrame(streamId) {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataFrame) return false
        return streamId == other.streamId &&
          requiresAck == other.requiresAck &&
          ackId == other.ackId &&
          data.contentEquals(other.data)
      }

      /**
       * Folds each field in with the usual multiply-by-31 step, using the array's content hash so
       * it stays consistent with equals.
       */
      override fun hashCode(): Int {
        var result = streamId
        result = 31 * result + requiresAck.hashCode()
        result = 31 * result + ackId
        result = 31 * result + data.contentHashCode()
        return result
      }

      override fun toString(): String =
        "Data(streamId=$streamId, requiresAck=$requiresAck, ackId=$ackId, data=${data.contentToString()})"
    }

    class AckFrame(streamId: Int, val ackId: Int) : StreamFrame(streamId) {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AckFrame) return false
        return streamId == other.streamId && ackId == other.ackId
      }

      override fun hashCode(): Int {
        var result = streamId
        result = 31 * result + ackId
        return result
      }

      override fun toString(): String = "Ack(streamId=$streamId, ackId=$ackId)"
    }

    class EndOfDataFrame(streamId: Int) : StreamFrame(streamId) {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EndOfDataFrame) return false
        return streamId == other.streamId
      }

      /**
       * Only streamId takes part in equals, so it alone serves as the hash.
       */
      override fun hashCode(): Int = streamId

      override fun toString(): String = "EndOfData(streamId=$streamId)"
    }

    /**
     * endOfDataReason is decoded from a single payload byte, so it lies in 0..255.
     */
    class EndOfDataWithReasonFrame(streamId: Int, val endOfDataReason: Int) :
      StreamFrame(streamId) {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EndOfDataWithReasonFrame) return false
        return streamId == other.streamId && endOfDataReason == other.endOfDataReason
      }

      override fun hashCode(): Int {
        var result = streamId
        result = 31 * result + endOfDataReason
        return result
      }

      override fun toString(): String =
        "EndOfDataWithReason(streamId=$streamId, endOfDataReason=$endOfDataReason)"
    }
  }

  /**
   * Connection-wide frame with no stream id; the reason is one unsigned byte, 0..255.
   */
  class DrainFrame(val drainReason: Int) : Frame() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is DrainFrame) return false
      return drainReason == other.drainReason
    }

    override fun hashCode(): Int = drainReason

    override fun toString(): String = "Drain(drainReason=$drainReason)"
  }

  /**
   * The Unit property exists only because a data class needs one constructor property; every
   * PingFrame therefore equals every other, and the same holds for the other frames below.
   */
  data class PingFrame(val unit: Unit = Unit) : Frame() {
    override fun toString(): String = "Ping(unit=$unit)"
  }

  data class PongFrame(val unit: Unit = Unit) : Frame() {
    override fun toString(): String = "Pong(unit=$unit)"
  }

  data class DeauthFrame(val unit: Unit = Unit) : Frame() {
    override fun toString(): String = "Deauth(unit=$unit)"
  }

  data class EmptyFrame(val unit: Unit = Unit) : Frame() {
    override fun toString(): String = "Empty(unit=$unit)"
  }
}
