/*
 * Hashes bytes with SHA-256 and renders the 32-byte digest as 64 lower-case hex characters.
 */
package com.facebook.oxygen.common.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digest helpers. */
public final class HashUtil {
  private HashUtil() {}

  /** The SHA-256 of the bytes as lower-case hex. */
  public static String makeSHA256Hash(byte[] data) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
      StringBuilder hex = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        // The masks remove sign extension: byte 0xA3 is -93, (b >> 4) & 0xF gives 10 and b & 0xF
        // gives 3, so "a3" is appended.
        hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
