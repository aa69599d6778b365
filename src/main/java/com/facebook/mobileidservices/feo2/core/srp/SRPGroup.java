package com.facebook.mobileidservices.feo2.core.srp;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;

import java.math.BigInteger;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.util.BigIntegers;

/**
 * SRP group: modulus N, generator g, multiplier k and the pad size in bytes.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
enum SRPGroup {
    /** RFC 5054 2048-bit group. */
    RFC5054_2048(SRP6StandardGroups.rfc5054_2048.getN(), SRP6StandardGroups.rfc5054_2048.getG(),
            new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(
            "")), 256),
    /** RFC 5054 3072-bit group. */
    RFC5054_3072(SRP6StandardGroups.rfc5054_3072.getN(), SRP6StandardGroups.rfc5054_3072.getG(),
            new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(
            "")), 384),
    /** RFC 5054 4096-bit group. */
    RFC5054_4096(SRP6StandardGroups.rfc5054_4096.getN(), SRP6StandardGroups.rfc5054_4096.getG(),
            new BigInteger(1, org.bouncycastle.util.encoders.Hex.decode(
            "")), 512);

    public final BigInteger N;
    public final BigInteger g;
    public final BigInteger k;

    /** The pad size to be used to properly compute values on both client and server side. */
    public final int padSize;

    static SRPGroup fromProtocolSuite(FeO2ProtocolSuite scheme) {
        switch (scheme) {
            case FEO2_SCRYPT_SRP2048_AES128GCM_SHA256:
                return RFC5054_2048;

            case FEO2_SCRYPT_SRP3072_AES128GCM_SHA256:
                return RFC5054_3072;

            case FEO2_SCRYPT_SRP4096_AES128GCM_SHA256:
                return RFC5054_4096;

            default:
                throw new IllegalArgumentException("" + scheme);
        }
    }

    SRPGroup(BigInteger modulus, BigInteger generator, BigInteger multiplier, int padSize) {
        this.N = modulus;
        this.g = generator;
        this.k = multiplier;
        this.padSize = padSize;
    }

    /** Pads a {@link BigInteger} value to the pad size. */
    public byte[] pad(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(padSize, v);
    }

    /**
     * Computes {@code base^exponent mod N}.
     */
    public BigInteger safeModPow(BigInteger base, BigInteger exponent) {
        return base.modPow(exponent, N);
    }
}
