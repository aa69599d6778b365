/*
 * Decrypts AES-GCM ciphertext given a raw 16-byte key. Each call wraps the key with
 * RawKeysetReader into a one-key cleartext Tink keyset and obtains an AEAD primitive from it.
 * Decryption passes no associated data, so only ciphertexts made with empty associated data and no
 * Tink output prefix authenticate. All failures become FeO2Exception.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.google.crypto.tink.CleartextKeysetHandle;

import java.io.IOException;
import java.security.GeneralSecurityException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TinkAeadDecryptor implements AeadDecryptor {

  public TinkAeadDecryptor(final FeO2Logger logger) {
    try {
      // A registration failure is only logged. Later decrypt calls then fail at the key manager
      // lookup in RawKeysetReader and surface as FeO2Exception.
      com.google.crypto.tink.aead.AeadConfig.register();
    } catch (GeneralSecurityException e) {
      logger.logError("FeO2AES128GCMDecryptor", "Tink AEAD registration error", e);
    }
  }

  @Override
  public byte[] decrypt(byte[] keyData, byte[] cipherText) throws FeO2Exception {
    try {
      final com.google.crypto.tink.KeysetHandle handle = buildKeysetHandle(keyData);
      final com.google.crypto.tink.Aead aead =
          handle.getPrimitive(com.google.crypto.tink.Aead.class);
      // Tink treats null associated data as empty, and authentication fails if the ciphertext was
      // made with any other associated data.
      return aead.decrypt(cipherText, null);
    } catch (IOException | GeneralSecurityException e) {
      throw new FeO2Exception("Decrypt failed", e);
    }
  }

  @Override
  public int getKeySize() {
    return 16; // AES-128
  }

  private static com.google.crypto.tink.KeysetHandle buildKeysetHandle(byte[] keyData)
      throws IOException, GeneralSecurityException {
    return CleartextKeysetHandle.read(new RawKeysetReader(keyData));
  }

}
