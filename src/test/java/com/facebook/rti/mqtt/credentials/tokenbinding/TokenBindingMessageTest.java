/*
 * Builds a token binding message with EcdsaTokenBindingId from a fresh P-256 key pair and a
 * 32-byte ekm. The test then checks the message's byte layout and verifies its signature with the
 * JDK. toDer turns the raw 64-byte signature in the message into the DER form that Signature
 * expects.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import org.junit.Test;

/** The Sec-Token-Binding message: layout per RFC 8471 and a signature that verifies over the EKM. */
public class TokenBindingMessageTest {

  @Test
  public void bindingMessageCarriesKeyAndVerifiableSignature() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(new ECGenParameterSpec("secp256r1"));
    final KeyPair keyPair = generator.generateKeyPair();
    TokenBindingKeyHolder holder =
        new TokenBindingKeyHolder() {
          @Override
          public KeyPair getKeyPair() {
            return keyPair;
          }

          @Override
          public boolean deleteKey() {
            return false;
          }

          @Override
          public String getKeyAlias() {
            return "test";
          }
        };
    byte[] ekm = new byte[32];
    Arrays.fill(ekm, (byte) 7);

    byte[] message = new EcdsaTokenBindingId(holder, 1L).buildBindingMessage(ekm);

    assertEquals(0, message[0]); // provided token binding
    assertEquals(TokenBindingKeyParameters.ECDSAP256.getEncoded(), message[1]);
    // Lengths are two-byte big-endian values; masking each byte with 0xFF stops sign extension of
    // bytes above 127.
    int keyLength = ((message[2] & 0xFF) << 8) | (message[3] & 0xFF);
    assertEquals(65, keyLength);
    // With the 65-byte key, the signature length sits at offset 69 and the signature starts at 71.
    // The whole message is therefore 4 + 65 + 2 + 64 + 2 = 137 bytes, and its last two bytes are
    // zero.
    int signatureOffset = 4 + keyLength;
    int signatureLength = ((message[signatureOffset] & 0xFF) << 8) | (message[signatureOffset + 1] & 0xFF);
    assertEquals(64, signatureLength);
    assertEquals(signatureOffset + 2 + signatureLength + 2, message.length);
    assertArrayEquals(new byte[] {0, 0}, Arrays.copyOfRange(message, message.length - 2, message.length));

    // The 64 raw bytes are r followed by s, 32 bytes each.
    byte[] raw = Arrays.copyOfRange(message, signatureOffset + 2, signatureOffset + 2 + 64);
    Signature verifier = Signature.getInstance("SHA256withECDSA");
    verifier.initVerify(keyPair.getPublic());
    // The signature must have been made over the ekm bytes alone.
    verifier.update(ekm);
    assertTrue(verifier.verify(toDer(raw)));
  }

  private static byte[] toDer(byte[] raw) {
    // BigInteger with signum 1 reads the bytes as unsigned. toByteArray adds a leading zero byte
    // when the top bit is set and drops leading zero bytes, so r and s are 33 bytes or shorter.
    byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
    byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
    byte[] der = new byte[6 + r.length + s.length];
    der[0] = 0x30;
    // Single-byte lengths are enough, because the content is at most 4 + 33 + 33 = 70 bytes, below
    // 128.
    der[1] = (byte) (4 + r.length + s.length);
    der[2] = 0x02;
    der[3] = (byte) r.length;
    System.arraycopy(r, 0, der, 4, r.length);
    der[4 + r.length] = 0x02;
    der[5 + r.length] = (byte) s.length;
    System.arraycopy(s, 0, der, 6 + r.length, s.length);
    return der;
  }
}
