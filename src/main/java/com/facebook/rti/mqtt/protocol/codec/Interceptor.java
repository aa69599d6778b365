/*
 * Static helpers for the encoders: the first fixed header byte, the variable-length remaining
 * length and the connect flags byte, each built by shifting and OR-ing bits into an int.
 */
package com.facebook.rti.mqtt.protocol.codec;

import com.facebook.rti.mqtt.protocol.messages.ConnectHeader;
import com.facebook.rti.mqtt.protocol.messages.MessageHeader;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writing helpers shared by the MQTT encoders: fixed header byte, remaining length, flags. */
public interface Interceptor {

  /** Type in the high nibble, then duplicate (bit 3), QoS (bits 1-2) and retain (bit 0). */
  static int encodeHeaderByte(MessageHeader header) {
    // Example: PUBLISH (3) with duplicate and retained set and the low bits of messageId zero
    // gives 0x30 | 0x08 | 0x01 = 0x39.
    int value = header.type.value << 4;
    if (header.getDuplicate()) {
      value |= 0x08;
    }
    value |= (header.messageId & 0x03) << 1;
    if (header.retained) {
      value |= 0x01;
    }
    return value;
  }

  /** Writes MQTT's variable-length remaining length (7 bits a byte); returns the bytes written. */
  static int writeRemainingLength(DataOutputStream out, int length) throws IOException {
    // Example: 321 writes 0xC1 (65 plus the continue bit), then 0x02, and returns 2. The do-while
    // makes 0 write a single 0x00. The unsigned shift ends a negative length after five bytes.
    int written = 0;
    do {
      int digit = length & 0x7F;
      length >>>= 7;
      if (length > 0) {
        digit |= 0x80;
      }
      out.writeByte(digit);
      written++;
    } while (length > 0);
    return written;
  }

  /** The connect flags byte, with the bit layout that MessageDecoder.readConnect reads. */
  static int encodeConnectFlags(ConnectHeader header) {
    // Bit 0 is always left clear. User name, password and clean session alone give 0xC2.
    int flags = 0;
    if (header.hasUserName) {
      flags |= 0x80;
    }
    if (header.hasPassword) {
      flags |= 0x40;
    }
    if (header.willRetain) {
      flags |= 0x20;
    }
    flags |= (header.willQos & 0x03) << 3;
    if (header.willFlag) {
      flags |= 0x04;
    }
    if (header.cleanSession) {
      flags |= 0x02;
    }
    return flags;
  }
}
