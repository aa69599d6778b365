/*
 * Symmetric authenticated encryption contract: encrypt with associated data, or decrypt, with
 * failures raised as FeO2Exception.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

public interface AeadCipher {
  byte[] encrypt(byte[] plainText, byte[] associatedData) throws FeO2Exception;

  byte[] decrypt(byte[] keyData, byte[] cipherText) throws FeO2Exception;
}
