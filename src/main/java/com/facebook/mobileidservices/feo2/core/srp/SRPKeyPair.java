/*
 * Holds an SRP private exponent with its group and computes the matching public value g^x mod N on
 * first request, through AbstractKeyPair's lazy getPublicKey. SRPKeyAgreement uses this class both
 * for its own exponent a and for the remote pair whose public value acts as the verifier v. The
 * nested codec rebuilds pairs from seeds and encodes them: public values padded to the group size,
 * private values in BigInteger's two's-complement form.
 */
package com.facebook.mobileidservices.feo2.core.srp;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.protocol.AbstractKeyPair;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.math.BigInteger;

/**
 * Implements a KeyPair, using SRP notations. See {@link SRPKeyAgreement} for the underlying
 * protocol using those keys.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
final class SRPKeyPair extends AbstractKeyPair<BigInteger, BigInteger> {
    private final SRPGroup group;

    /**
     * Casts the argument to an SRPKeyPair, throwing if it is not one.
     */
    public static SRPKeyPair fromKeyPair(KeyAgreement.KeyPair2 kp) throws FeO2Exception {
        // A null argument also fails this check and gets the same exception.
        if (!(kp instanceof SRPKeyPair)) {
            throw new FeO2Exception("Not an SRP key pair");
        }

        return (SRPKeyPair) kp;
    }

    public SRPKeyPair(SRPGroup group, BigInteger privateKey) {
        super(privateKey);
        this.group = group;
    }

    protected BigInteger computeVerifier() {
        SRPGroup group = this.group;
        // Uses the pair's own group, so pairs from different suites reduce modulo their own N.
        return group.safeModPow(group.g, getPrivateKey());
    }

    @Override
    protected BigInteger computePublicKey() {
        return computeVerifier();
    }

    static final class SRPKeyCodec implements KeyAgreement.KeyCodec {
        private final SRPGroup group;

        SRPKeyCodec(SRPGroup group) {
            this.group = group;
        }

        public SRPKeyPair createPrivateKeyFromSeed(byte[] seed) {
            // Unlike SRPKeyAgreement.createPrivateKeyFromSeed, no minimum seed length applies
            // here; the bytes are read as an unsigned integer.
            return new SRPKeyPair(group, new BigInteger(1, seed));
        }

        @Override
        public KeyAgreement.KeyPair2 createKeyFromSeed(byte[] seed) {
            return createPrivateKeyFromSeed(seed);
        }

        @Override
        public byte[] encodePublicKey(KeyAgreement.KeyPair2 publicKey) throws FeO2Exception {
            SRPKeyPair kp = SRPKeyPair.fromKeyPair(publicKey);
            // Padding gives a fixed length, e.g. 384 bytes for the 3072-bit group, which the
            // receiving side reads back as unsigned.
            return kp.group.pad(kp.getPublicKey());
        }

        @Override
        public byte[] encodePrivateKey(KeyAgreement.KeyPair2 privateKey) throws FeO2Exception {
            // toByteArray is minimal two's complement: a value whose top bit is set gains a
            // leading zero byte, so this length varies and is not padded.
            return ((BigInteger) SRPKeyPair.fromKeyPair(privateKey).getPrivateKey()).toByteArray();
        }
    }
}
