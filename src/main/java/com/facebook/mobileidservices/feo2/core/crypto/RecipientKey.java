/*
 * Pairs a recipient's public key with the one-byte key ID that HybridEncrypter writes as the
 * second byte of its output.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import com.facebook.infer.annotation.Nullsafe;

import java.security.PublicKey;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class RecipientKey {
  public final byte keyId;
  public final PublicKey publicKey;

  public RecipientKey(PublicKey publicKey, byte keyId) {
    this.publicKey = publicKey;
    this.keyId = keyId;
  }
}
