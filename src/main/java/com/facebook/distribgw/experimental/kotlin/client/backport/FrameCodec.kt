/*
 * Converts frames to and from a little-endian byte format and keeps no state between calls. Each
 * encoder sizes a buffer exactly, writes a type byte and whatever header that frame type uses,
 * then returns the backing array. decode walks a byte array frame by frame from the start, and the
 * type byte picks the layout: one byte alone, a type byte plus stream id, a type byte plus a
 * 24-bit length, or the full 6-byte header. A frame whose bytes are incomplete stops decoding and
 * is handed back as leftover bytes, so it can be decoded once more bytes are joined to it. Unknown
 * types and lengths that are too short throw IllegalArgumentException.
 */
package com.facebook.distribgw.experimental.kotlin.client.backport

import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.DeauthFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.DrainFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.EmptyFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.PingFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.PongFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.StreamFrame.AckFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.StreamFrame.DataFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.StreamFrame.EndOfDataFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.StreamFrame.EndOfDataWithReasonFrame
import com.facebook.distribgw.experimental.kotlin.client.backport.Frame.StreamFrame.EstabStreamFrame
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Pure encode/decode logic for protocol frames. */
object FrameCodec {

  /** Frame type byte + 16-bit stream id + 24-bit payload length. */
  private const val FRAME_HEADER_SIZE = 6
  private const val STREAM_ID_SIZE = 2
  private const val DRAIN_LENGTH_SIZE = 3
  /**
   * Bit 15 of the DATA payload's first 16-bit word marks that an ack is required; ACK_ID_MASK
   * keeps the remaining 15 bits as the ack id.
   */
  private const val DATA_REQUIRES_ACK_BIT = 0x8000
  private const val ACK_ID_MASK = 0x7FFF

  /**
   * The values written and matched as the first byte of every frame.
   */
  private object FrameType {
    const val EMPTY = 2
    const val DRAIN = 3
    const val DEAUTH = 4
    const val PING = 9
    const val PONG = 10
    const val ACK = 12
    const val DATA = 13
    const val END_OF_DATA = 14
    const val ESTAB_STREAM = 15
    const val END_OF_DATA_WITH_REASON = 16
  }

  /** Encodes ESTAB_STREAM(streamId, encodedParams). */
  fun encodeEstabStream(streamId: Int, encodedParams: ByteArray): ByteArray {
    // The payload is just the params, so the 24-bit length equals encodedParams.size.
    val body = encodedParams.size
    val buf = allocateBuffer(FRAME_HEADER_SIZE + body)
    buf.put(FrameType.ESTAB_STREAM.toByte())
    putUint16(buf, streamId)
    putUint24(buf, body)
    buf.put(encodedParams)
    return buf.array()
  }

  /** Encodes DATA(streamId, data, requiresAck, ackId). */
  fun encodeData(streamId: Int, data: ByteArray, requiresAck: Boolean, ackId: Int): ByteArray {
    // Two extra bytes come before the data for the ack flag and ack id.
    val body = 2 + data.size
    val buf = allocateBuffer(FRAME_HEADER_SIZE + body)
    buf.put(FrameType.DATA.toByte())
    putUint16(buf, streamId)
    putUint24(buf, body)
    // For example, ackId 5 with requiresAck gives 0x8005, which goes onto the wire as 05 80
    // because of the little-endian order.
    val hdr = if (requiresAck) ackId or DATA_REQUIRES_ACK_BIT else ackId
    buf.putShort(hdr.toShort())
    buf.put(data)
    return buf.array()
  }

  /** Encodes ACK(streamId, ackId). */
  fun encodeAck(streamId: Int, ackId: Int): ByteArray {
    val body = 2
    val buf = allocateBuffer(FRAME_HEADER_SIZE + body)
    buf.put(FrameType.ACK.toByte())
    putUint16(buf, streamId)
    putUint24(buf, body)
    // The ack id is masked to 15 bits, so bit 15 is always clear in ACK payloads.
    buf.putShort((ackId and ACK_ID_MASK).toShort())
    return buf.array()
  }

  /** Encodes END_OF_DATA(streamId). */
  fun encodeEndOfData(streamId: Int): ByteArray {
    // END_OF_DATA has no length field: type byte plus 16-bit stream id, 3 bytes in all, which
    // matches what decode consumes.
    val buf = allocateBuffer(1 + STREAM_ID_SIZE)
    buf.put(FrameType.END_OF_DATA.toByte())
    putUint16(buf, streamId)
    return buf.array()
  }

  /** Encodes DRAIN(drainReason). */
  fun encodeDrain(reason: Int): ByteArray {
    val body = 1
    // DRAIN skips the stream id: type byte, 24-bit length of 1, and one reason byte holding the
    // low 8 bits of reason.
    val buf = allocateBuffer((1 + DRAIN_LENGTH_SIZE) + body)
    buf.put(FrameType.DRAIN.toByte())
    putUint24(buf, body)
    buf.put(reason.toByte())
    return buf.array()
  }

  /** Encodes PING (no payload). */
  fun encodePing(): ByteArray = byteArrayOf(FrameType.PING.toByte())

  /** Encodes PONG (no payload). */
  fun encodePong(): ByteArray = byteArrayOf(FrameType.PONG.toByte())

  /**
   * Decodes all complete frames from buffer, returns frames and remaining bytes.
   */
  fun decode(buffer: ByteArray): Pair<List<Frame>, ByteArray> {
    // offset always points at the start of the next undecoded frame, so breaking out of the loop
    // leaves it on the first incomplete frame.
    val frames = ArrayList<Frame>()
    var offset = 0

    while (offset < buffer.size) {
      val remaining = buffer.size - offset
      if (remaining < 1) break

      val type = buffer[offset].toInt() and 0xFF

      when (type) {
        FrameType.EMPTY -> {
          frames.add(EmptyFrame())
          offset += 1
        }
        FrameType.DRAIN -> {
          // The length is checked before the payload is present, so a zero-length DRAIN throws
          // even if its bytes are incomplete.
          if (remaining < 1 + DRAIN_LENGTH_SIZE) break
          val length = readUint24(buffer, offset + 1)
          if (length < 1) {
            throw IllegalArgumentException("Invalid payload length $length for frame type: $type")
          }
          if (remaining < 1 + DRAIN_LENGTH_SIZE + length) break
          val reason = buffer[offset + 1 + DRAIN_LENGTH_SIZE].toInt() and 0xFF
          frames.add(DrainFrame(reason))
          // The whole declared length is skipped, so payload bytes after the reason byte are
          // ignored.
          offset += 1 + DRAIN_LENGTH_SIZE + length
        }
        FrameType.DEAUTH -> {
          frames.add(DeauthFrame())
          offset += 1
        }
        FrameType.ESTAB_STREAM, FrameType.ACK,
        FrameType.DATA, FrameType.END_OF_DATA_WITH_REASON -> {
          // ESTAB_STREAM, ACK, DATA and END_OF_DATA_WITH_REASON share the 6-byte header: type,
          // 16-bit stream id, 24-bit length.
          if (remaining < FRAME_HEADER_SIZE) break
          val streamId = readUint16(buffer, offset + 1)
          val length = readUint24(buffer, offset + 1 + STREAM_ID_SIZE)
          // These are the fewest payload bytes each type reads: a 16-bit word for ACK and DATA, a
          // reason byte for END_OF_DATA_WITH_REASON, and none for ESTAB_STREAM.
          val minLength = when (type) {
            FrameType.ACK, FrameType.DATA -> 2
            FrameType.END_OF_DATA_WITH_REASON -> 1
            else -> 0
          }
          if (length < minLength) {
            throw IllegalArgumentException("Invalid payload length $length for frame type: $type")
          }
          // For example, with bytes 0D 01 00 05 00 00, the header reads stream 1 and length 5, but
          // 6 < 11, so the loop stops and all 6 bytes are returned as leftover.
          if (remaining < FRAME_HEADER_SIZE + length) break
          val payloadOffset = offset + FRAME_HEADER_SIZE

          val frame = when (type) {
            FrameType.ESTAB_STREAM -> {
              val params = buffer.copyOfRange(payloadOffset, payloadOffset + length)
              EstabStreamFrame(streamId, params)
            }
            FrameType.ACK -> {
              val ackId = readUint16Flags(buffer, payloadOffset) and ACK_ID_MASK
              AckFrame(streamId, ackId)
            }
            FrameType.DATA -> {
              val hdr = readUint16Flags(buffer, payloadOffset)
              val requiresAck = (hdr and DATA_REQUIRES_ACK_BIT) != 0
              val ackId = hdr and ACK_ID_MASK
              // Data is everything after the 2-byte word up to the declared length; a length of 2
              // yields an empty array.
              val data = buffer.copyOfRange(payloadOffset + 2, payloadOffset + length)
              DataFrame(streamId, requiresAck, ackId, data)
            }
            FrameType.END_OF_DATA_WITH_REASON -> {
              val reason = buffer[payloadOffset].toInt() and 0xFF
              EndOfDataWithReasonFrame(streamId, reason)
            }
            else -> error("Unexpected frame type: $type")
          }
          frames.add(frame)
          offset += FRAME_HEADER_SIZE + length
        }
        FrameType.END_OF_DATA -> {
          if (remaining < 1 + STREAM_ID_SIZE) break
          val streamId = readUint16(buffer, offset + 1)
          frames.add(EndOfDataFrame(streamId))
          offset += 1 + STREAM_ID_SIZE
        }
        FrameType.PING -> {
          frames.add(PingFrame())
          offset += 1
        }
        FrameType.PONG -> {
          frames.add(PongFrame())
          offset += 1
        }
        else -> throw IllegalArgumentException("Unknown frame type: $type")
      }
    }

    // The leftover starts at the type byte of the incomplete frame, and an empty array is returned
    // when every byte was consumed.
    val remaining = if (offset < buffer.size) {
      buffer.copyOfRange(offset, buffer.size)
    } else {
      ByteArray(0)
    }
    return Pair(frames, remaining)
  }

  /**
   * ByteBuffer starts out big-endian, so the order is switched before any write; putShort then
   * writes the low byte first, matching readUint16.
   */
  private fun allocateBuffer(size: Int): ByteBuffer =
    ByteBuffer.allocate(size).also { it.order(ByteOrder.LITTLE_ENDIAN) }

  private fun putUint16(buf: ByteBuffer, value: Int) {
    // Only the low 16 bits of value are kept.
    buf.putShort(value.toShort())
  }

  private fun putUint24(buf: ByteBuffer, value: Int) {
    // The low byte is written first: 300 (0x012C) becomes 2C 01 00, and bits above 24 are dropped.
    buf.put((value and 0xFF).toByte())
    buf.put(((value shr 8) and 0xFF).toByte())
    buf.put(((value shr 16) and 0xFF).toByte())
  }

  /**
   * Rebuilds an unsigned little-endian value; masking each byte with 0xFF stops sign extension, so
   * the result lies in 0..65535.
   */
  private fun readUint16(buf: ByteArray, offset: Int): Int =
    (buf[offset].toInt() and 0xFF) or
      ((buf[offset + 1].toInt() and 0xFF) shl 8)

  private fun readUint24(buf: ByteArray, offset: Int): Int =
    (buf[offset].toInt() and 0xFF) or
      ((buf[offset + 1].toInt() and 0xFF) shl 8) or
      ((buf[offset + 2].toInt() and 0xFF) shl 16)

  /**
   * Reads the same way as readUint16; bit 15 is left in the result so callers can test
   * DATA_REQUIRES_ACK_BIT before masking with ACK_ID_MASK.
   */
  private fun readUint16Flags(buf: ByteArray, offset: Int): Int =
    (buf[offset].toInt() and 0xFF) or
      ((buf[offset + 1].toInt() and 0xFF) shl 8)
}
