package com.facebook.mobileidservices.feo2.core.protocol;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Defines the different algorithm suites, each identified on the wire by an integer. The name of
 * each element lists the algorithms it uses.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum FeO2ProtocolSuite {
    FEO2_SCRYPT_SRP2048_AES128GCM_SHA256(1),

    FEO2_SCRYPT_SRP3072_AES128GCM_SHA256(2),

    FEO2_SCRYPT_SRP4096_AES128GCM_SHA256(3),

    FEO2_SCRYPT_X25519_AES256CTR_SHA256(4),
    ;

    private final int mWire;

    FeO2ProtocolSuite(int wire) {
        mWire = wire;
    }

    /**
     * Returns the protocol suite corresponding to this wire value, and throws if it is unknown.
     */
    public static FeO2ProtocolSuite fromWire(int wire) {
        for (FeO2ProtocolSuite scheme : values()) {
            if (scheme.toWire() == wire) {
                return scheme;
            }
        }
        throw new IllegalArgumentException("Unknown FeO2 protocol suite: " + wire);
    }

    public int toWire() {
        return mWire;
    }
}
