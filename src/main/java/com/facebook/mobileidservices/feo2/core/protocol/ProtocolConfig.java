/*
 * Bundles the primitives one protocol run needs: the suite, a key derivation function, the key
 * agreement, the nonce KDF version, an AeadDecryptor and a KeyDerivation kept as the transcript.
 * Each value is set once in the constructor and afterwards only read back through the getters.
 */
package com.facebook.mobileidservices.feo2.core.protocol;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.crypto.AeadDecryptor;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivation;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivationFunction;

/**
 * Holds the different primitives used by the protocol.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class ProtocolConfig {
    private final FeO2ProtocolSuite suite;
    private final KeyDerivationFunction groupParams;
    private final KeyAgreement keyAgreement;
    private final FeO2NonceKDF nonceKdf;
    private final AeadDecryptor hashFunction;
    private final KeyDerivation transcript;

    /**
     * Stores each argument as given without checking it; nothing here matches the suite against
     * the other primitives, so callers must pass ones that belong together.
     */
    public ProtocolConfig(
            FeO2ProtocolSuite suite,
            KeyDerivationFunction groupParams,
            KeyAgreement keyAgreement,
            FeO2NonceKDF nonceKdf,
            AeadDecryptor hashFunction,
            KeyDerivation transcript) {
        this.suite = suite;
        this.groupParams = groupParams;
        this.keyAgreement = keyAgreement;
        this.nonceKdf = nonceKdf;
        this.hashFunction = hashFunction;
        this.transcript = transcript;
    }

    public FeO2ProtocolSuite getSuite() {
        return suite;
    }

    public KeyDerivationFunction getGroupParams() {
        return groupParams;
    }

    public KeyAgreement getKeyAgreement() {
        return keyAgreement;
    }

    public FeO2NonceKDF getNonceKdf() {
        return nonceKdf;
    }

    public AeadDecryptor getHashFunction() {
        return hashFunction;
    }

    public KeyDerivation getTranscript() {
        return transcript;
    }
}
