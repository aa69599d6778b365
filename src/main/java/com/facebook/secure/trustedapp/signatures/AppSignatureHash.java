package com.facebook.secure.trustedapp.signatures;

import android.util.Base64;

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
    return new AppSignatureHash(
        Base64.encodeToString(sha256, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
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
