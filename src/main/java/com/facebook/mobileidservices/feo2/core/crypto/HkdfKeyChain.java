/*
 * Keeps a 32-byte chain key that is mixed forward with HKDF. absorb replaces the key with
 * HKDF(input = new data, salt = old key), so the result depends on every absorbed value and their
 * order. expand derives output from the current key without changing it, so repeated expand calls
 * give the same bytes until the next absorb.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.util.Arrays;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class HkdfKeyChain implements KeyDerivationChain {

  private final KeyDerivation hasher;
  /**
   * Always 32 bytes. It holds the caller's initial array itself rather than a copy until the first
   * absorb replaces it.
   */
  private byte[] chainKey;
  private static final byte[] emptyInfo = new byte[] {};

  public static final class Factory {

    public HkdfKeyChain create(KeyDerivation hasher, byte[] initialData) {
      return new HkdfKeyChain(hasher, initialData);
    }
  }

  public HkdfKeyChain(KeyDerivation hasher, byte[] initialData) {
    // Both checks fix the chain key at 32 bytes, matching the 32-byte output that extract
    // requests.
    if (hasher.getHashLength() != 32) {
      throw new IllegalArgumentException("Hash length must be 32");
    }
    this.hasher = hasher;
    if (initialData.length != 32) {
      throw new IllegalArgumentException("Initial data length must be 32");
    }
    this.chainKey = initialData;
  }

  @Override
  public HkdfKeyChain absorb(byte[] newData) throws FeO2Exception {
    this.chainKey = extract(chainKey, newData);
    return this;
  }

  @Override
  public byte[] expand(int length) throws FeO2Exception {
    // The derivation uses empty input with the chain key as salt. For example, expand(16) returns
    // the first 16 of 32 derived bytes, expand(32) returns all of them, and expand(33) throws.
    byte[] fullKey = extract(chainKey, emptyInfo);
    if (length > fullKey.length) {
      throw new IllegalArgumentException("Requested key size too long: " + length);
    }
    return (fullKey.length == length) ? fullKey : Arrays.copyOfRange(fullKey, 0, length);
  }

  private byte[] extract(byte[] salt, byte[] data) throws FeO2Exception {
    return hasher.deriveKey(data, salt, emptyInfo, 32);
  }
}
