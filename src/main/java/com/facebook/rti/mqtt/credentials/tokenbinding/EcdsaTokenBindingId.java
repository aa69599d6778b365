/*
 * Gives the base class what it needs for a P-256 key held in a TokenBindingKeyHolder: the 65-byte
 * public point, 64-byte raw signatures and the binding name. The hex exposed id is built on first
 * request and cached under the object's lock until refresh clears it.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.rti.mqtt.credentials.HexCodec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;

/**
 * A token binding id over an ECDSA P-256 key (RFC 8471): the public key is the uncompressed point,
 * signatures are raw r||s over the exported keying material. The exposed id is the hex of the key
 * block.
 */
public class EcdsaTokenBindingId extends TokenBindingId {
  private static final int COORDINATE_LENGTH = 32;

  private final TokenBindingKeyHolder keyHolder;
  private String exposedId;

  public EcdsaTokenBindingId(TokenBindingKeyHolder keyHolder, long timestamp) {
    super(TokenBindingType.PROVIDED_TOKEN_BINDING, TokenBindingKeyParameters.ECDSAP256, timestamp);
    this.keyHolder = keyHolder;
  }

  public KeyPair getKeyPair() {
    return keyHolder.getKeyPair();
  }

  @Override
  byte[] getPublicKeyBytes() {
    ECPublicKey publicKey = (ECPublicKey) keyHolder.getKeyPair().getPublic();
    // 65 bytes: the 0x04 uncompressed-point prefix, then X and Y, each left-padded to 32 bytes.
    byte[] point = new byte[1 + 2 * COORDINATE_LENGTH];
    point[0] = 0x04;
    copyUnsigned(publicKey.getW().getAffineX(), point, 1);
    copyUnsigned(publicKey.getW().getAffineY(), point, 1 + COORDINATE_LENGTH);
    return point;
  }

  @Override
  byte[] computeSignature(byte[] message) {
    try {
      // A new Signature per call shares no signer state between threads. The provider returns DER,
      // which derToRaw flattens to 64 bytes.
      Signature signer = Signature.getInstance("SHA256withECDSA");
      signer.initSign(keyHolder.getKeyPair().getPrivate());
      signer.update(message);
      return derToRaw(signer.sign());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Token binding signature failed", e);
    }
  }

  @Override
  String getBindingName() {
    return TokenBindingKeyParameters.ECDSAP256.name();
  }

  @Override
  public synchronized String getExposedId() {
    if (exposedId == null) {
      try {
        // On IOException the empty string is returned without being cached, so the next call tries
        // again.
        exposedId = HexCodec.toHex(buildKeyBlock());
      } catch (IOException e) {
        return "";
      }
    }
    return exposedId;
  }

  /** Drops the cached exposed id, so it is rebuilt from the current key. */
  @Override
  public synchronized void refresh() {
    exposedId = null;
  }

  private static void copyUnsigned(BigInteger value, byte[] out, int offset) {
    // toByteArray is signed, so a 32-byte value with its top bit set comes back as 33 bytes with a
    // leading zero, and start skips that byte. Shorter values land right-aligned over the array's
    // zeros: 31 bytes give start 0 and length 31, written from offset plus 1.
    byte[] bytes = value.toByteArray();
    int start = Math.max(0, bytes.length - COORDINATE_LENGTH);
    int length = bytes.length - start;
    System.arraycopy(bytes, start, out, offset + COORDINATE_LENGTH - length, length);
  }

  /** DER SEQUENCE { INTEGER r, INTEGER s } to the fixed-size r||s form. */
  private static byte[] derToRaw(byte[] der) {
    // Skips the SEQUENCE tag and its length byte, plus any extra length bytes that a long form
    // (bit 0x80) counts in its low seven bits. Each INTEGER then has its length at offset plus 1
    // and its value right after it.
    int offset = 2;
    if ((der[1] & 0x80) != 0) {
      offset += der[1] & 0x7F;
    }
    byte[] raw = new byte[2 * COORDINATE_LENGTH];
    for (int i = 0; i < 2; i++) {
      int length = der[offset + 1];
      byte[] integer = new byte[length];
      System.arraycopy(der, offset + 2, integer, 0, length);
      copyUnsigned(new BigInteger(1, integer), raw, i * COORDINATE_LENGTH);
      offset += 2 + length;
    }
    return raw;
  }
}
