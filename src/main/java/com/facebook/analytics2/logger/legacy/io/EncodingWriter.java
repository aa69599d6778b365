/*
 * Collects characters in a CharBuffer wrapped around the caller's array and encodes them to UTF-8
 * into the wrapped stream when the array fills, on flush and on close. Malformed or unmappable
 * input is replaced rather than raising an error. Between calls the char buffer stays in write
 * mode; encode flips it to read mode and compacts it back.
 */
package com.facebook.analytics2.logger.legacy.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** A writer that encodes characters as UTF-8, gathering them in a caller-owned char buffer. */
public class EncodingWriter extends Writer {
  private final OutputStream out;
  private final CharBuffer chars;
  private final ByteBuffer bytes;
  private final CharsetEncoder encoder =
      StandardCharsets.UTF_8
          .newEncoder()
          .onMalformedInput(CodingErrorAction.REPLACE)
          .onUnmappableCharacter(CodingErrorAction.REPLACE);

  public EncodingWriter(OutputStream out, char[] charBuffer) {
    this.out = out;
    this.chars = CharBuffer.wrap(charBuffer);
    // Sized at four bytes per buffered char, so a 1024-char array gets a 4096-byte buffer.
    this.bytes = ByteBuffer.allocate(charBuffer.length * 4);
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    while (len > 0) {
      if (!chars.hasRemaining()) {
        encode(false);
      }
      int n = Math.min(len, chars.remaining());
      chars.put(cbuf, off, n);
      off += n;
      len -= n;
    }
  }

  private void encode(boolean endOfInput) throws IOException {
    // Flips so the encoder reads the chars put since the last compact.
    chars.flip();
    while (true) {
      // An overflow result means the byte buffer filled; its bytes are written out and cleared,
      // and the loop encodes the rest. Underflow ends the loop.
      CoderResult result = encoder.encode(chars, bytes, endOfInput);
      out.write(bytes.array(), 0, bytes.position());
      bytes.clear();
      if (!result.isOverflow()) {
        break;
      }
    }
    // Compacting moves unread chars, such as the first half of a surrogate pair, to the front and
    // returns the buffer to write mode for the next put.
    chars.compact();
  }

  @Override
  public void flush() throws IOException {
    encode(false);
    out.flush();
  }

  @Override
  public void close() throws IOException {
    encode(true);
    out.close();
  }
}
