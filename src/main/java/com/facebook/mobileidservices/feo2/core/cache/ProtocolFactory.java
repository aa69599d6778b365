/*
 * Picks a suite's key agreement and nonce KDF and bundles them with shared primitives into a
 * ProtocolConfig. The X25519 agreement, decryptor, hasher and random source are injected once and
 * reused by every config, while the scrypt KDF and SRP agreements are created per call.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.agreement.X25519KeyAgreement;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfSha256;
import com.facebook.mobileidservices.feo2.core.crypto.ScryptKdf;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.crypto.TinkAeadDecryptor;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2NonceKDF;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.core.protocol.ProtocolConfig;
import com.facebook.mobileidservices.feo2.core.srp.SRPKeyAgreement;

/**
 * Builds the primitives of a protocol suite. Every suite stretches secrets with scrypt, decrypts
 * with the AEAD decryptor and hashes with HKDF-SHA256; the key agreement is X25519 or SRP on the
 * suite's group. The X25519 suite, the newest, also binds its nonces to the handshake hash.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProtocolFactory {
  /**
   * Shared by every X25519 config this factory builds, unlike the SRP agreements.
   */
  private final X25519KeyAgreement x25519;
  private final TinkAeadDecryptor decryptor;
  private final HkdfSha256 sha256;
  private final SecureRandomProvider randomProvider;

  public ProtocolFactory(
      X25519KeyAgreement x25519,
      TinkAeadDecryptor decryptor,
      HkdfSha256 sha256,
      SecureRandomProvider randomProvider) {
    this.x25519 = x25519;
    this.decryptor = decryptor;
    this.sha256 = sha256;
    this.randomProvider = randomProvider;
  }

  public ProtocolConfig createProtocol(FeO2ProtocolSuite suite) {
    KeyAgreement keyAgreement;
    FeO2NonceKDF nonceKdf;
    // Only this one suite gets X25519 with nonce KDF V2. Every other suite value falls to SRP with
    // V1, and V1 configs never use a handshake hash in ProtocolHandler.
    if (suite == FeO2ProtocolSuite.FEO2_SCRYPT_X25519_AES256CTR_SHA256) {
      keyAgreement = x25519;
      nonceKdf = FeO2NonceKDF.V2;
    } else {
      // A new agreement per call, built from the suite so it works on that suite's group and draws
      // randomness from the shared provider.
      keyAgreement = new SRPKeyAgreement(randomProvider, suite);
      nonceKdf = FeO2NonceKDF.V1;
    }
    return new ProtocolConfig(suite, new ScryptKdf(), keyAgreement, nonceKdf, decryptor, sha256);
  }
}
