package com.facebook.mobileidservices.feo2.core.protocol;

import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivationChain;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

/**
 * Defines the key agreement protocol between the client and server.
 */
public interface KeyAgreement {

    /**
     * Marker interface for keys. Each implementation defines its own private/public keys.
     */
    public interface KeyPair2 {
        // marker interface
    }

    /**
     * Implementation-specific codec for key pairs. Allows exchanging opaque keys without coupling
     * callers to the underlying implementation.
     */
    public interface KeyCodec {
        /** Encodes a public key to an array of bytes that can be transmitted over the wire. */
        byte[] encodePublicKey(KeyPair2 publicKey) throws FeO2Exception;

        public byte[] encodePrivateKey(KeyPair2 privateKey) throws FeO2Exception;

        /** Creates a key pair from the given seed. */
        public KeyPair2 createKeyFromSeed(byte[] seed);
    }

    /**
     * Generates a new random keypair.
     */
    public KeyPair2 generateKeyPair() throws FeO2Exception;

    /**
     * Creates a KeyCodec allowing freezing/unfreezing keys.
     */
    public KeyCodec createKeyCodec();

    /**
     * Generates a private key from a seed.
     */
    public KeyPair2 createKeyFromSeed(byte[] seed) throws FeO2Exception;

    /**
     * Computes the shared secret from the remote public key and the given key pairs, and feeds it
     * into the outer key derivation.
     */
    public void computeSharedSecret(
            KeyDerivationChain outerKeyDerivation,
            byte[] remotePublicKey,
            KeyPair2 localKeyPair,
            KeyPair2 remoteKeyPair)
            throws FeO2Exception;
}
