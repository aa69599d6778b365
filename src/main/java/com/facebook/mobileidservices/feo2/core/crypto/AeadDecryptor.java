/*
 * Decrypts ciphertext with a caller-supplied raw key whose expected byte length getKeySize
 * reports.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

public interface AeadDecryptor {
  byte[] decrypt(byte[] keyData, byte[] cipherText) throws FeO2Exception;

  int getKeySize();
}
