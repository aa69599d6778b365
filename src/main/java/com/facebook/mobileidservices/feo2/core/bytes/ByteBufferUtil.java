/*
 * Copies the readable bytes of a ByteBuffer into a new array and passes null through. Reading
 * moves the buffer's position up to its limit.
 */
package com.facebook.mobileidservices.feo2.core.bytes;

import com.facebook.infer.annotation.Nullsafe;

import java.nio.ByteBuffer;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class ByteBufferUtil {
  public static byte[] toByteArray(ByteBuffer buffer) {
    if (buffer == null) {
      return null;
    }
    byte[] bytes = new byte[buffer.remaining()];
    buffer.get(bytes);
    return bytes;
  }
}
