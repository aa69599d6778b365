/*
 * Base for message body readers. Subclasses call readShort and readString while parsing, and each
 * call lowers remainingLength by the bytes it consumed, so after the variable header it holds what
 * is left of the message.
 */
package com.facebook.rti.mqtt.protocol.codec;

import com.facebook.rti.mqtt.protocol.messages.MessageHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the MQTT readers: holds the fixed header already read and counts down the bytes of the
 * message that are left as the variable header is read.
 */
public abstract class BufferingInterceptor {

  protected final MessageHeader header;
  protected int remainingLength;

  protected BufferingInterceptor(MessageHeader header, int remainingLength) {
    this.header = header;
    this.remainingLength = remainingLength;
  }

  /** Reads the variable header of the message; what it returns depends on the message type. */
  public abstract Object readBody(DataInputStream inputStream) throws IOException;

  /** Reads a two-byte big-endian unsigned value. */
  protected int readShort(DataInputStream inputStream) throws IOException {
    // The read is unsigned, so values span 0 to 65535 and never go negative.
    int value = inputStream.readUnsignedShort();
    remainingLength -= 2;
    return value;
  }

  /** Reads a UTF-8 string with its two-byte length prefix. */
  protected String readString(DataInputStream inputStream) throws IOException {
    // The prefix counts UTF-8 bytes, not characters: "héllo" takes 2 + 6 = 8 bytes off
    // remainingLength. If the stream ends early, readFully throws EOFException after the prefix's
    // 2 bytes were already counted.
    int length = readShort(inputStream);
    byte[] bytes = new byte[length];
    inputStream.readFully(bytes);
    remainingLength -= length;
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
