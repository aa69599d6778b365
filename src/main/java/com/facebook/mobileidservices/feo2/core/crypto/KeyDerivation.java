/*
 * Key derivation and hashing contract. deriveKey produces length bytes, hash digests its inputs,
 * and getHashLength gives the digest size.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

public interface KeyDerivation {
  byte[] deriveKey(byte[] key, byte[] salt, byte[] info, int length) throws FeO2Exception;
  byte[] hash(byte[]... data);
  int getHashLength();
}
