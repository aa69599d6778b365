/*
 * Hybrid encryption for one recipient. A fresh random AES-256 key and 12-byte nonce encrypt the
 * data with AES-GCM, and the AES key is then encrypted with the recipient's RSA public key. Both
 * results are packed into one versioned little-endian byte layout. JCE exceptions are wrapped in
 * FeO2Exception.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HybridEncrypter implements KeyEncapsulator {

  private final SecureRandomProvider random;

  public HybridEncrypter(SecureRandomProvider random) {
    this.random = random;
  }

  @Override
  public int getKemId() {
    // Scheme ID that EnvelopeBuilder stores next to this encapsulator's output.
    return 1;
  }

  @Override
  public byte[] encapsulate(RecipientKey recipientKey, byte[] data) throws FeO2Exception {
    try {
      // A new key and nonce per call mean a GCM nonce is never reused under the same key. The
      // length checks catch a provider that returns short buffers.
      byte[] aesKey = random.randomBytes(32);
      if (aesKey.length != 32) {
        throw new FeO2Exception("Wrong key length (was " + aesKey.length + " but expecting 32)");
      }

      byte[] nonce = random.randomBytes(12);
      if (nonce.length != 12) {
        throw new FeO2Exception("Wrong IV length (was " + nonce.length + " but expecting 12)");
      }

      Cipher dem = Cipher.getInstance("AES/GCM/NoPadding");
      SecretKey aesSecretKey = new SecretKeySpec(aesKey, "AES");
      GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);

      dem.init(Cipher.ENCRYPT_MODE, aesSecretKey, gcmSpec);
      // JCE GCM appends the 16-byte tag (128 bits, from gcmSpec) to the ciphertext, so the output
      // is exactly 16 bytes longer than the input. The check below relies on this.
      byte[] demData = dem.doFinal(data);

      if (demData.length != data.length + 16) {
        throw new FeO2Exception(
            "Unexpected MAC size: Expecting " + (data.length + 16) + " but was " + demData.length);
      }

      Cipher encriptor = Cipher.getInstance("RSA/NONE/PKCS1Padding");
      encriptor.init(Cipher.ENCRYPT_MODE, recipientKey.publicKey);
      byte[] encryptedKey = encriptor.doFinal(aesKey);
      // 32767 is the largest value a signed short holds, which is what putShort writes.
      if (encryptedKey.length > 32767) {
        // The KEM encap size has to fit into a 2-byte field
        throw new FeO2Exception("KEM ciphertext too long: " + encryptedKey.length);
      }

      // Capacity equals the exact sum of the fields written, so the backing array is filled
      // completely. For example, 100 data bytes and a 2048-bit RSA key (256-byte output) give
      // 1+1+12+2+256+116 = 388 bytes.
      final ByteBuffer buffer =
          ByteBuffer.allocate(
              1
                  + 1
                  + nonce.length
                  + 2
                  + encryptedKey.length
                  + demData.length)
              .order(ByteOrder.LITTLE_ENDIAN);

      // Output format:
      buffer.put((byte) 1);  // Version: 1 byte
      buffer.put(recipientKey.keyId);  // Key ID: 1 byte
      buffer.put(nonce);  // IV: 12 bytes for AES/GCM
      buffer.putShort((short) encryptedKey.length);  // KEM encap size: 2 bytes
      buffer.put(encryptedKey);  // KEM encap: variable length (up to 32K)
      // The GCM tag is split off the end of demData and written before the ciphertext body, so a
      // reader must reassemble body followed by tag before GCM decryption.
      buffer.put(demData, demData.length - 16, 16);  // DEM tag: 16 bytes for AES/GCM
      buffer.put(demData, 0, demData.length - 16);  // DEM ciphertext: variable length

      return buffer.array();
    } catch (NoSuchAlgorithmException
        | NoSuchPaddingException
        | InvalidKeyException
        | InvalidAlgorithmParameterException
        | BadPaddingException
        | IllegalBlockSizeException e) {
      throw new FeO2Exception("Encryption failed", e);
    }
  }

}
