/*
 * Derives a key from a salt and input key without checked exceptions.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

/**
 * KDF
 */
public interface KeyDerivationFunction {
  byte[] derive(byte[] salt, byte[] key);
}
