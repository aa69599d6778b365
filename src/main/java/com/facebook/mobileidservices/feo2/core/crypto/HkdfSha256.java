/*
 * Implements KeyDerivation with HMAC-SHA256 HKDF from Tink and plain SHA-256 from the JDK. Tink
 * failures are wrapped in FeO2Exception.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HkdfSha256 implements KeyDerivation {
  public HkdfSha256() {
  }

  @Override
  public byte[] deriveKey(byte[] iKeyingMaterial, byte[] salt, byte[] info, int outputSize)
          throws FeO2Exception {
    try {
      // Tink's argument order is input key material, salt, info, size. The interface's order is
      // the same, so values pass straight through.
      return com.google.crypto.tink.subtle.Hkdf.computeHkdf("HMACSHA256", iKeyingMaterial, salt, info, outputSize);
    } catch (GeneralSecurityException e) {
      throw new FeO2Exception("HKDF failure", e);
    }
  }

  @Override
  public byte[] hash(byte[]... bytes) {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
      // Parts are fed in sequence, so the digest equals the digest of their concatenation. For
      // example, ("ab","c") and ("a","bc") hash alike. A null varargs array hashes as empty input.
      if (bytes != null) {
        for (byte[] input : bytes) {
          digest.update(input);
        }
      } else {
        digest.update(new byte[] {});
      }
      return digest.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("Mandatory algorithm missing", e);
    }
  }

  @Override
  public int getHashLength() {
    // 32 bytes is the SHA-256 output size, which HkdfKeyChain requires.
    return 32;
  }
}
