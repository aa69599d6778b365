package com.facebook.mobileidservices.feo2.core.protocol;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Versions of the KDF used to derive the nonce. They differ in whether the handshake hash is used.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum FeO2NonceKDF {
    V1(false),
    V2(true);

    private final boolean mUseHandshakeHash;

    FeO2NonceKDF(boolean useHandshakeHash) {
        mUseHandshakeHash = useHandshakeHash;
    }

    public boolean useHandshakeHash() {
        return mUseHandshakeHash;
    }
}
