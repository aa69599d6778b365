/*
 * Runs SRP key agreement over the group chosen from the protocol suite at construction, for the
 * side that receives the server value B. Local key pairs come from a seed of at least 32 bytes or
 * from random draws retried up to 100 times, and their public value A is g^a mod N.
 * computeSharedSecret checks B, derives S = (B - k*v)^(a + u*x) mod N with x and v taken from the
 * remote key pair, and feeds S, padded to the group size, into the caller's key derivation chain.
 */
package com.facebook.mobileidservices.feo2.core.srp;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivationChain;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;

/**
 * Implements key agreement using the Secure Remote Password (SRP) protocol.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SRPKeyAgreement implements KeyAgreement {

    private final SecureRandomProvider randomSource;

    private final SRPGroup group;

    @Override
    public KeyPair2 generateKeyPair() throws FeO2Exception {
        return newRandomKeyPair();
    }

    @Override
    public KeyPair2 createKeyFromSeed(byte[] seed) throws FeO2Exception {
        return createPrivateKeyFromSeed(seed);
    }

    @Override
    public KeyCodec createKeyCodec() {
        return new SRPKeyPair.SRPKeyCodec(group);
    }

    public SRPKeyAgreement(SecureRandomProvider randomSource, FeO2ProtocolSuite scheme) {
        this.randomSource = randomSource;
        // fromProtocolSuite throws IllegalArgumentException for a suite without an SRP group, e.g.
        // FEO2_SCRYPT_X25519_AES256CTR_SHA256, so construction fails early for it.
        this.group = SRPGroup.fromProtocolSuite(scheme);
    }

    public SRPKeyPair createPrivateKeyFromSeed(byte[] seed) throws FeO2Exception {
        // The seed is read as an unsigned big-endian integer, so a 32-byte seed gives an exponent
        // of up to 256 bits, while a 31-byte seed throws here.
        if (seed.length < 32) {
            throw new FeO2Exception("Seed too short - expecting at least 32 bytes (was: " + seed.length + ")");
        }
        return new SRPKeyPair(group, new BigInteger(1, seed));
    }

    /**
     * Generates a new random SRP key pair, retrying up to 100 times if a generated value is
     * rejected.
     */
    public SRPKeyPair newRandomKeyPair() throws FeO2Exception {
        // One SecureRandom is fetched once and reused by every attempt in the loop.
        SecureRandom random = randomSource.getRandom();

        for (int i = 0; i < 100; i++) {
            try {
                // The library draws a value below N from random; validatePublicValue then throws
                // CryptoException when that value is a multiple of N, and the catch below turns
                // that into another draw.
                BigInteger privateKey = SRP6Util.generatePrivateValue(null, group.N, group.g, random);
                // validate that the generated value is good for computations
                SRP6Util.validatePublicValue(group.N, privateKey);
                // did not throw => key is valid
                return new SRPKeyPair(group, privateKey);
            } catch (CryptoException e) {
                // try again
            }
        }

        // Reached only after 100 draws in a row were rejected.
        throw new FeO2Exception("Can't generate valid private key");
    }

    @Override
    public void computeSharedSecret(
            KeyDerivationChain outerKeyDerivation,
            byte[] remotePublicKey,
            KeyPair2 localKeyPair,
            KeyPair2 remoteKeyPair)
            throws FeO2Exception {
        // The wire bytes are read as unsigned, so a first byte of 0x80 or above still yields a
        // positive B.
        BigInteger BBig = new BigInteger(1, remotePublicKey);
        SRPGroup group = this.group;

        // Rejects an invalid remote public value B.
        try {
            // Throws when B mod N is zero; the CryptoException is wrapped so callers only deal
            // with FeO2Exception.
            SRP6Util.validatePublicValue(
                    group.N,
                    BBig
            );
        } catch (CryptoException e) {
            throw new FeO2Exception("Invalid server public key", e);
        }

        SRPKeyPair klocal = SRPKeyPair.fromKeyPair(localKeyPair);
        BigInteger pocketPrivateKey = (BigInteger) klocal.getPrivateKey();
        BigInteger pocketPublicKey = (BigInteger) klocal.getPublicKey();

        SRPKeyPair kremote = SRPKeyPair.fromKeyPair(remoteKeyPair);

        // The remote pair supplies x as its private key and v = g^x mod N as its public key,
        // computed lazily by SRPKeyPair, while B comes from the wire bytes.
        BigInteger BServer = ((BigInteger) kremote.getPrivateKey());
        BigInteger VServer = ((BigInteger) kremote.getPublicKey());

        // (B - (k * g^x)) ^ (a + (u * x)) % N
        BigInteger base_ = BBig;

        // (B - (k * g^x))
        base_ = base_.subtract(group.k.multiply(VServer));

        // (a + (u * x))
        BigInteger exp = pocketPrivateKey;
        // Both sides must compute u from the same A and B, so A here is the local public value as
        // sent.
        BigInteger u = computeScramblingParam(pocketPublicKey, BBig);
        BigInteger x_ = BServer;
        BigInteger tmp = u.multiply(x_);
        exp = exp.add(tmp);
        // base_ may be negative after the subtraction, yet BigInteger.modPow still returns a value
        // in [0, N); exp stays non-negative because a, u and x are built from unsigned values.
        BigInteger S = group.safeModPow(base_, exp);
        // S is below N, so it fits padSize bytes, e.g. 256 for the 2048-bit group, and leading
        // zero bytes are kept so both sides absorb the same length.
        byte[] s_bytes = group.pad(S);
        outerKeyDerivation.absorb(
                s_bytes
        );
    }

    /**
     * Computes the scrambling parameter {@code u} from the public values A and B.
     */
    private BigInteger computeScramblingParam(BigInteger A, BigInteger B) {
        // SRP6Util.calculateU hashes A and B, each padded to the byte length of N, with SHA-256
        // and reads the digest as an unsigned integer.
        return SRP6Util.calculateU(org.bouncycastle.crypto.util.DigestFactory.createSHA256(), group.N, A, B);
    }
}
