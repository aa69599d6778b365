package com.facebook.mobileidservices.feo2.core.protocol;

import com.facebook.infer.annotation.Nullsafe;

/**
 * A simple implementation of KeyPair, whose private key is given, along with a function
 * to compute the derived public value.
 *
 * The public key is lazily evaluated to allow subclasses to perform any required initialization
 * first, if necessary.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class AbstractKeyPair<SK, PK> implements KeyAgreement.KeyPair2 {

    /** The private key value. */
    private final SK privateKey;

    /** The public key. Lazily evaluated from the private key using {@link #computePublicKey()}. */
    private PK publicKey;

    protected AbstractKeyPair(SK privateKey) {
        this.privateKey = privateKey;
    }

    public SK getPrivateKey() {
        return privateKey;
    }

    public PK getPublicKey() {
        if (publicKey == null) {
            publicKey = computePublicKey();
        }
        return publicKey;
    }

    /** Returns a computed public key. */
    protected abstract PK computePublicKey();
}
