/*
 * Implements the KeyAgreement protocol with X25519. Key pairs come either from a caller's seed or
 * from the injected random source, and shared secrets are fed into a KeyDerivationChain instead of
 * being returned. Key pairs and their encoding go through X25519KeyPair and its Factory, and
 * castKeyPair rejects a KeyPair2 of any other implementation.
 */
package com.facebook.mobileidservices.feo2.core.agreement;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivationChain;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class X25519KeyAgreement implements KeyAgreement {
  private final SecureRandomProvider keyProvider;

  public X25519KeyAgreement(SecureRandomProvider keyProvider) {
    this.keyProvider = keyProvider;
  }

  @Override
  public KeyCodec createKeyCodec() {
    return new X25519KeyPair.Factory();
  }

  @Override
  public KeyPair2 createKeyFromSeed(byte[] seed) {
    return new X25519KeyPair(seed);
  }

  @Override
  public KeyPair2 generateKeyPair() {
    return new X25519KeyPair(keyProvider.getRandom());
  }

  @Override
  public void computeSharedSecret(
      KeyDerivationChain secret,
      byte[] otherPublicKeyBytes,
      KeyPair2 ourKey,
      KeyPair2 epheremalKey)
      throws FeO2Exception {
    // The peer key is parsed from offset 0 of the given bytes and is reused for both agreements
    // below.
    X25519PublicKeyParameters otherPublicKey = new X25519PublicKeyParameters(otherPublicKeyBytes, 0);

    // ourKey then epheremalKey: both agree against the same peer key and are absorbed in this
    // order, so swapping these lines changes what the chain receives.
    secret.absorb(castKeyPair(ourKey).agree(otherPublicKey));
    secret.absorb(castKeyPair(epheremalKey).agree(otherPublicKey));
  }

  /**
   * Throws for null as well, since instanceof is false for null.
   */
  static X25519KeyPair castKeyPair(KeyPair2 keyPair) {
    if (!(keyPair instanceof X25519KeyPair)) {
      throw new IllegalArgumentException("Wrong key pair type");
    }
    return (X25519KeyPair) keyPair;
  }
}
