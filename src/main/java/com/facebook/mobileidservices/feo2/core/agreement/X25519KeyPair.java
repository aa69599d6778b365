/*
 * Holds one X25519 private key, taken from a SecureRandom or from exactly 32 caller bytes, and
 * lets AbstractKeyPair obtain the public key through computePublicKey. agree runs a BouncyCastle
 * X25519 agreement of this private key against a peer public key and turns the library's
 * IllegalStateException into FeO2Exception. The nested Factory encodes either half of a pair to
 * bytes and rebuilds a pair from private-key bytes.
 */
package com.facebook.mobileidservices.feo2.core.agreement;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.AbstractKeyPair;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement.KeyCodec;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement.KeyPair2;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

@Nullsafe(Nullsafe.Mode.LOCAL)
final class X25519KeyPair extends AbstractKeyPair {
  X25519KeyPair(SecureRandom random) {
    super(new X25519PrivateKeyParameters(random));
  }

  X25519KeyPair(byte[] privateKeyBytes) {
    // The length is checked before BouncyCastle reads 32 bytes from offset 0, so a short or long
    // seed fails with a message giving its length. A null seed throws NullPointerException.
    super(new X25519PrivateKeyParameters(checkKeyLength(privateKeyBytes), 0));
  }

  @Override
  protected X25519PublicKeyParameters computePublicKey() {
    return ((X25519PrivateKeyParameters) getPrivateKey()).generatePublicKey();
  }

  public byte[] agree(X25519PublicKeyParameters otherPublicKey) throws FeO2Exception {
    final X25519Agreement agreement = new X25519Agreement();
    agreement.init((CipherParameters) getPrivateKey());
    // The buffer is sized by the agreement itself, 32 bytes for X25519, so it matches what
    // calculateAgreement writes.
    byte[] result = new byte[agreement.getAgreementSize()];
    try {
      agreement.calculateAgreement(otherPublicKey, result, 0);
    } catch (IllegalStateException e) {
      throw new FeO2Exception("X25519 agreement failed", e);
    }
    return result;
  }

  private static byte[] checkKeyLength(byte[] bytes) {
    if (bytes.length != 32) {
      throw new IllegalArgumentException(
          "Wrong key length. Expecting 32 but was " + bytes.length);
    }
    return bytes;
  }

  static final class Factory implements KeyCodec {
    @Override
    public byte[] encodePublicKey(KeyPair2 keyPair) {
      return ((X25519PublicKeyParameters) X25519KeyAgreement.castKeyPair(keyPair).getPublicKey()).getEncoded();
    }

    @Override
    public byte[] encodePrivateKey(KeyPair2 keyPair) {
      return ((X25519PrivateKeyParameters) X25519KeyAgreement.castKeyPair(keyPair).getPrivateKey()).getEncoded();
    }

    @Override
    public KeyPair2 createKeyFromSeed(byte[] seed) {
      return new X25519KeyPair(seed);
    }
  }

}
