/*
 * Buffers bytes in a ByteBuffer supplied by the caller and passes them to the wrapped stream only
 * when the buffer fills, on flush and on close. Single-byte and array writes both fill the buffer,
 * and each drains it first whenever it has no room left.
 */
package com.facebook.analytics2.logger.legacy.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** An output stream that gathers bytes in a caller-owned buffer and writes them on when it is full. */
public class ByteBufferedStream extends OutputStream {
  private final OutputStream out;
  private final ByteBuffer buffer;

  public ByteBufferedStream(OutputStream out, ByteBuffer buffer) {
    this.out = out;
    this.buffer = buffer;
    // Clearing resets position to zero and limit to capacity, so bytes left in a reused buffer are
    // dropped, not written.
    buffer.clear();
  }

  @Override
  public void write(int b) throws IOException {
    if (!buffer.hasRemaining()) {
      drain();
    }
    buffer.put((byte) b);
  }

  @Override
  public void write(byte[] bytes, int offset, int length) throws IOException {
    while (length > 0) {
      if (!buffer.hasRemaining()) {
        drain();
      }
      int n = Math.min(length, buffer.remaining());
      buffer.put(bytes, offset, n);
      offset += n;
      length -= n;
    }
  }

  private void drain() throws IOException {
    // Writes from the start of the backing array up to position, so the buffer must be
    // array-backed; arrayOffset covers a buffer sliced from a larger array.
    out.write(buffer.array(), buffer.arrayOffset(), buffer.position());
    buffer.clear();
  }

  @Override
  public void flush() throws IOException {
    drain();
    out.flush();
  }

  @Override
  public void close() throws IOException {
    flush();
    out.close();
  }
}
