/*
 * Encodes a CONNECT message with ConnectEncoder and reads it back, partly by hand and partly with
 * MessageDecoder. encode builds a fixed user name and a payload with a 400-character will message,
 * writes them with the given header, and reports the encoder's byte count through a one-element
 * array. The round-trip test reads the fixed header's type nibble and its variable-length
 * remaining length before passing the body to readBody. The other test gives readBody a body with
 * a different protocol name and expects an IOException.
 */
package com.facebook.rti.mqtt.protocol.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.rti.mqtt.protocol.messages.ConnectHeader;
import com.facebook.rti.mqtt.protocol.messages.ConnectPayload;
import com.facebook.rti.mqtt.protocol.messages.ConnectPayloadUserName;
import com.facebook.rti.mqtt.protocol.messages.DataMessage;
import com.facebook.rti.mqtt.protocol.messages.MessageHeader;
import com.facebook.rti.mqtt.protocol.messages.MessageType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;

/** What ConnectEncoder writes, MessageDecoder reads back. */
public class ConnectCodecTest {

  /**
   * written is an out parameter: its first element receives the count that encode returns.
   */
  private static byte[] encode(ConnectHeader connectHeader, int[] written) throws IOException {
    ConnectPayloadUserName userName =
        new ConnectPayloadUserName(1L, "agent", 3L, 4L, 1, 0, true, false, "device", "secret",
            true, 5L, 1, "fbns", "567", new ArrayList<String>(), "hash", "dc", (byte) 1,
            new HashMap<String, String>(), 2L, null);
    // A 400-character will makes the remaining length larger than 127, so it needs more than one
    // length byte.
    char[] longWill = new char[400];
    Arrays.fill(longWill, 'w');
    ConnectPayload payload = new ConnectPayload("client-1", userName, new byte[] {1, 2},
        "/will", new String(longWill), null, null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    written[0] = new ConnectEncoder().encode(new DataOutputStream(bytes),
        new DataMessage(new MessageHeader(MessageType.CONNECT), connectHeader, payload));
    return bytes.toByteArray();
  }

  @Test
  public void connectHeaderRoundTrips() throws IOException {
    ConnectHeader sent = new ConnectHeader(3, true, true, false, true, 1, true, 900);
    int[] written = new int[1];
    byte[] wire = encode(sent, written);
    // The count the encoder returns must equal the number of bytes actually written.
    assertEquals(wire.length, written[0]);

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire));
    int first = in.readUnsignedByte();
    // The message type sits in the high four bits of the first byte.
    assertEquals(MessageType.CONNECT.value, first >> 4);
    int remaining = 0;
    int shift = 0;
    int digit;
    // Each length byte carries seven bits, low group first, and a set 0x80 bit means another byte
    // follows. For example, 300 is sent as 0xAC 0x02 and decodes to 44 | 2 << 7 = 300, with shift
    // ending at 14.
    do {
      digit = in.readUnsignedByte();
      remaining |= (digit & 0x7F) << shift;
      shift += 7;
    } while ((digit & 0x80) != 0);
    // shift / 7 is the number of length bytes, so the remaining length covers everything after the
    // first byte and those length bytes.
    assertEquals(wire.length - 1 - shift / 7, remaining);

    MessageDecoder decoder =
        new MessageDecoder(new MessageHeader(MessageType.CONNECT), remaining, null, false);
    // The stream is positioned at the start of the body, right after the length bytes.
    ConnectHeader read = (ConnectHeader) decoder.readBody(in);
    assertEquals(sent.protocolVersion, read.protocolVersion);
    assertTrue(read.hasUserName);
    assertTrue(read.hasPassword);
    assertFalse(read.willFlag);
    assertTrue(read.willRetain);
    assertEquals(1, read.willQos);
    assertTrue(read.cleanSession);
    assertEquals(900, read.keepAlive);
  }

  @Test
  public void decoderRejectsOtherProtocolName() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Builds the 12-byte body the decoder is told to expect: a 2-byte name length, the 6-byte
    // name, a version byte, a flags byte and a 2-byte keep-alive.
    out.writeShort(6);
    out.writeBytes("MQIsdp");
    out.writeByte(3);
    out.writeByte(0);
    out.writeShort(60);
    MessageDecoder decoder =
        new MessageDecoder(new MessageHeader(MessageType.CONNECT), 12, null, false);
    try {
      decoder.readBody(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
      fail("a connect with another protocol name must be refused");
    } catch (IOException expected) {
      // refused
    }
  }
}
