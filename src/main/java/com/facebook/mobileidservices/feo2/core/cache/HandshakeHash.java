/*
 * Keeps a mutable running digest that update replaces in place, and a factory that starts one from
 * the digest of empty input or restores one from saved bytes.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivation;

/**
 * Running hash of the handshake transcript: every message of the exchange is chained into it, so
 * keys derived from it bind the whole exchange. It is stored with a cached session when the
 * suite's nonce KDF uses it.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class HandshakeHash {
  private final KeyDerivation transcript;
  /**
   * Replaced on each update rather than mutated in place. getHash and fromBytes clone it, so no
   * caller can change the stored state through a shared array.
   */
  private byte[] hash;

  private HandshakeHash(KeyDerivation transcript, byte[] hash) {
    this.transcript = transcript;
    this.hash = hash;
  }

  /** Chains one more handshake message: hash = H(hash || message). */
  public HandshakeHash update(byte[] message) {
    hash = transcript.hash(hash, message);
    // Returns this so calls chain, as ProtocolHandler does with
    // fromBytes(...).update(m).getHash().
    return this;
  }

  public byte[] getHash() {
    return hash.clone();
  }

  public static final class HandshakeHashFactory {
    /** A transcript with no message yet: the hash of nothing. */
    public HandshakeHash create(KeyDerivation transcript) {
      return new HandshakeHash(transcript, transcript.hash(new byte[0]));
    }

    /** Restores a transcript saved with {@link #getHash()}. */
    public HandshakeHash fromBytes(KeyDerivation transcript, byte[] hash) {
      return new HandshakeHash(transcript, hash.clone());
    }
  }
}
