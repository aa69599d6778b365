/*
 * Converts byte arrays to lowercase hex strings, writing two characters per byte with the high
 * nibble first, and parses such strings back into bytes. Null or empty input gives an empty result
 * in both directions.
 */
package com.facebook.rti.mqtt.credentials;

import com.facebook.infer.annotation.Nullsafe;

// Converts between byte arrays and lowercase hexadecimal strings
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HexCodec {
  private static final char[] HEX_CHARS = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  public static String toHex(byte[] bytes) {
    if (bytes == null || bytes.length == 0) {
      return "";
    }

    char chars[] = new char[bytes.length * 2];
    int j = 0;
    for (byte b : bytes) {
      // Masking with 0xF0 before the unsigned shift keeps the sign of negative bytes out of the
      // index; for example, byte -1 (0xFF) gives indices 15 and 15, producing "ff".
      chars[j++] = HEX_CHARS[(b & 0xF0) >>> 4];
      chars[j++] = HEX_CHARS[b & 0x0F];
    }
    return new String(chars);
  }

  public static byte[] fromHex(String hexString) {
    if (hexString == null || hexString.isEmpty()) {
      return new byte[0];
    }

    // Each byte needs exactly two characters, so an odd length is rejected before any parsing.
    if (hexString.length() % 2 != 0) {
      throw new IllegalArgumentException("String is not valid hexadecimal");
    }

    int length = hexString.length() / 2;
    byte[] bytes = new byte[length];

    for (int i = 0, j = 0; i < hexString.length(); j += 1) {
      char character1 = hexString.charAt(i++);
      char character2 = hexString.charAt(i++);
      // For example, 'a' then '5' gives (10 << 4) + 5 = 165, which the byte cast stores as -91.
      bytes[j] = (byte) ((hexValue(character1) << 4) + hexValue(character2));
    }
    return bytes;
  }

  /**
   * Accepts both letter cases, even though toHex writes only lowercase; any other character throws
   * IllegalArgumentException.
   */
  private static byte hexValue(char character) {
    if ('0' <= character && character <= '9') {
      return (byte) (character - '0');
    } else if ('a' <= character && character <= 'f') {
      return (byte) (character - 'a' + 10);
    } else if ('A' <= character && character <= 'F') {
      return (byte) (character - 'A' + 10);
    } else {
      throw new IllegalArgumentException("Non hexadecimal charter found");
    }
  }
}
