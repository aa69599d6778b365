/*
 * Wraps a certificate hash as a string value whose equality is that string's, and converts between
 * raw digest bytes and the Base64 form.
 */
package com.facebook.secure.trustedapp.signatures;

import android.util.Base64;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SHA-256 hash of one signing certificate, held as URL-safe Base64 without padding or line
 * breaks.
 */
public final class AppSignatureHash {
  private final String hash;

  public AppSignatureHash(String hash) {
    this.hash = hash;
  }

  public static AppSignatureHash fromSha256(byte[] sha256) {
    // A 32-byte SHA-256 digest gives 43 characters here, because the padding is dropped.
    return new AppSignatureHash(
        Base64.encodeToString(sha256, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
  }

  /** The same hashes written as lowercase hex instead of Base64. */
  public static Set<AppSignatureHash> toHex(Set<AppSignatureHash> hashes) {
    Set<AppSignatureHash> hex = new HashSet<>();
    for (AppSignatureHash hash : hashes) {
      StringBuilder sb = new StringBuilder();
      for (byte b : hash.getSha256Bytes()) {
        // Masking with 0xff turns a negative byte such as -1 into 255, which is written as "ff".
        sb.append(String.format(Locale.US, "%02x", b & 0xff));
      }
      // Equality compares the strings, so a hex hash never equals the Base64 hash of the same
      // digest.
      hex.add(new AppSignatureHash(sb.toString()));
    }
    return hex;
  }

  public String getHash() {
    return hash;
  }

  public byte[] getSha256Bytes() {
    return Base64.decode(hash, Base64.URL_SAFE);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof AppSignatureHash && hash.equals(((AppSignatureHash) other).hash);
  }

  @Override
  public int hashCode() {
    return hash.hashCode();
  }

  @Override
  public String toString() {
    return hash;
  }
}
