/*
 * Splits a message into its two length-prefixed slices, rejects trailing bytes, decodes the first
 * slice as an ItemListTable and builds a HandshakeMessage from it. readSizedField reads one
 * two-byte prefix and advances the shared buffer past that field, so the two calls must run in
 * this order. Short input ends in IllegalArgumentException, either thrown directly by the buffer
 * calls or rewrapped from BufferUnderflowException and IndexOutOfBoundsException.
 */
package com.facebook.mobileidservices.feo2.core.message;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.bytes.ByteBufferUtil;
import com.facebook.mobileidservices.feo2.core.table.ItemListTable;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parses a message made of two fields, each prefixed with its 16-bit big-endian length:
 * a flatbuffer table followed by the ciphertext.
 */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class LengthPrefixedParser {

  public HandshakeMessage parse(final byte[] message) {
    try {
      // The read-only view shares message's bytes, so the slices taken below point into the same
      // array without copying it.
      final ByteBuffer buffer =
          ByteBuffer.wrap(message).order(ByteOrder.BIG_ENDIAN).asReadOnlyBuffer();
      final ByteBuffer tableBuffer = readSizedField(buffer);
      final ByteBuffer ciphertextBuffer = readSizedField(buffer);
      // Any bytes after the second field make the whole message invalid; the error reports the
      // total size.
      if (buffer.remaining() != 0) {
        throw new IllegalArgumentException("Bad size: " + message.length);
      }
      final ItemListTable table = ItemListTable.fromBuffer(tableBuffer);
      final byte[] ciphertext = ByteBufferUtil.toByteArray(ciphertextBuffer);
      // everything in the message before the ciphertext
      byte[] nonce = new byte[message.length-ciphertext.length];
      // Example: for a 100-byte message with a 30-byte ciphertext, bytes 0 to 69 are copied, which
      // covers both length prefixes and the table.
      System.arraycopy(message, 0, nonce, 0, nonce.length);
      return new HandshakeMessage(table, ciphertext, nonce);
    } catch (final IndexOutOfBoundsException ex) {
      throw new IllegalArgumentException("Bad flatbuffer", ex);
    } catch (final BufferUnderflowException ex) {
      throw new IllegalArgumentException("Bad flatbuffer", ex);
    }
  }

  private static ByteBuffer readSizedField(final ByteBuffer buffer) {
    // Masking with 0xffff reads the prefix as unsigned, so lengths range from 0 to 65535; for
    // example, the bytes 0x80 0x00 give 32768, not -32768.
    final int length = buffer.getShort() & 0xffff;
    // The slice starts at the current position and its capacity equals the remaining bytes, so a
    // length larger than what remains makes limit throw IllegalArgumentException.
    final ByteBuffer field = (ByteBuffer) ((Buffer) buffer.slice()).limit(length);
    // Moving the shared buffer past the field leaves it positioned at the next prefix.
    skipBytes(buffer, length);
    return field;
  }

  private static void skipBytes(final ByteBuffer buffer, final int length) {
    ((Buffer) buffer).position(buffer.position() + length);
  }
}
