/*
 * Builds a real X25519 key pair and a handshake hash through ProtocolFactory and
 * HandshakeHashFactory, wraps them in a CachedSession, and passes the session through
 * CachedSessionSerializer's serialize and deserialize. The serializer is given the same protocol
 * factory and hash factory so that it can rebuild the key agreement and the hash from bytes.
 * Storage encryption is swapped for CLEAR.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.facebook.mobileidservices.feo2.core.agreement.X25519KeyAgreement;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfSha256;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.crypto.TinkAeadDecryptor;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import org.junit.Test;

/** A started session survives its trip through storage: key, handshake hash, suite and expiry. */
public class CachedSessionSerializerTest {

  /**
   * Drops every log call; the test checks only values.
   */
  private static final FeO2Logger LOGGER =
      new FeO2Logger() {
        @Override
        public void logInfo(String ev, String msg) {}

        @Override
        public void logError(String ev, String msg, Throwable t) {}

        @Override
        public void logDebug(String ev, String msg) {}
      };

  // Storage encryption is not what is tested here: the bytes pass through unchanged.
  private static final AeadCipher CLEAR =
      new AeadCipher() {
        @Override
        public byte[] encrypt(byte[] plainText, byte[] associatedData) {
          return plainText;
        }

        @Override
        public byte[] decrypt(byte[] keyData, byte[] cipherText) {
          return keyData;
        }
      };

  @Test
  public void x25519SessionRoundTrips() throws Exception {
    SecureRandomProvider random = new SecureRandomProvider();
    HkdfSha256 sha256 = new HkdfSha256();
    ProtocolFactory protocols =
        new ProtocolFactory(new X25519KeyAgreement(random), new TinkAeadDecryptor(LOGGER), sha256, random);
    HandshakeHash.HandshakeHashFactory hashes = new HandshakeHash.HandshakeHashFactory();
    FeO2ProtocolSuite suite = FeO2ProtocolSuite.FEO2_SCRYPT_X25519_AES256CTR_SHA256;
    // The key agreement comes from the protocol for the chosen suite, so the restored key is read
    // back with that suite's codec.
    KeyAgreement keyAgreement = protocols.createProtocol(suite).getKeyAgreement();
    KeyAgreement.KeyPair2 key = keyAgreement.generateKeyPair();
    // The hash is fed three bytes so that the value checked after the round trip comes from real
    // input.
    HandshakeHash hash = hashes.create(sha256).update(new byte[] {1, 2, 3});
    // The expiry is a long that must come back exactly, down to the last digit.
    CachedSession session = new CachedSession(suite, key, hash, 1_700_000_000_123L);

    CachedSession.CachedSessionSerializer serializer =
        new CachedSession.CachedSessionSerializer(protocols, CLEAR, hashes);
    // The same caller name is given to both calls.
    CachedSession restored = serializer.deserialize("caller", serializer.serialize("caller", session));

    assertEquals(suite, restored.getSuite());
    assertEquals(1_700_000_000_123L, restored.getExpiry());
    assertArrayEquals(hash.getHash(), restored.getKeys().getHash());
    KeyAgreement.KeyCodec codec = keyAgreement.createKeyCodec();
    // Key pairs are compared by their encoded public keys, so the restored pair must encode to the
    // same bytes.
    assertArrayEquals(codec.encodePublicKey(key), codec.encodePublicKey(restored.getHandshake()));
  }
}
