/*
 * Writes one byte chunk as a two-byte big-endian length prefix followed by the chunk bytes. encode
 * sums the chunk lengths, writes the prefix, then copies the chunks in order.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.infer.annotation.Nullsafe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class LengthPrefixedPayload {
  /** Chunks written after a single two-byte big-endian length prefix. */
  private final List<byte[]> chunks;

  public LengthPrefixedPayload(byte[] chunk) {
    chunks = Collections.singletonList(chunk);
  }

  public byte[] encode() throws IOException {
    int numBytes = 2;
    int totalLen = 0;
    for (int i = 0; i < chunks.size(); i++) {
      numBytes += chunks.get(i).length;
      totalLen += chunks.get(i).length;
    }

    ByteArrayOutputStream buffer = new ByteArrayOutputStream(numBytes);
    byte[] commandBuffer = new byte[2];
    // For a 300-byte chunk the prefix is 0x01 (300 >> 8) then 0x2C (the low byte, 44), and the
    // result is 302 bytes long.
    commandBuffer[0] = (byte) (totalLen >> 8);
    commandBuffer[1] = (byte) (totalLen >> 0);
    buffer.write(commandBuffer);

    for (int i = 0; i < chunks.size(); i++) {
      buffer.write(chunks.get(i));
    }

    return buffer.toByteArray();
  }
}
