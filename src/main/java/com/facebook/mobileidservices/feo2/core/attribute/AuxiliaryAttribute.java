/*
 * Attribute for any name starting with "aux_" whose read returns the SHA-256 digest of the bytes
 * passed as the certificate argument, ignoring context and timeout. AttributeRegistry creates one
 * per lookup instead of registering it. Each instance owns its MessageDigest and synchronizes on
 * it, so concurrent reads on one instance do not interleave.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import android.content.Context;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Attribute for names starting with "aux_"; reading it yields the SHA-256 digest of the given data.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
final class AuxiliaryAttribute implements Attribute {
    public static boolean isAuxiliaryName(String name) {
        // The prefix test is case-sensitive, and a null name throws NullPointerException.
        return name.startsWith("aux_");
    }

    private final String name;
    private final MessageDigest digest;

    public AuxiliaryAttribute(String name) {
        // Keeps every instance inside the aux_ namespace: for example "aux_x" passes and "AUX_x"
        // throws.
        if (!isAuxiliaryName(name)) {
            throw new IllegalArgumentException("Not an auxiliary attribute type: " + name);
        }
        this.name = name;
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Attribute unwrap() {
        // Instances are created on lookup rather than registered, so AttributeRegistry never
        // unwraps them; calling this throws.
        throw new UnsupportedOperationException();
    }

    /** Auxiliary attributes are always protected */
    @Override
    public AttributeVerifierProtection getProtection() {
        return AttributeVerifierProtection.PROTECTED;
    }

    @Override
    public ListenableFuture<byte[]> read(Context requestingContext, byte[] certificate, Duration timeouts) {
        // A null input becomes a failed future instead of a NullPointerException from the digest.
        if (certificate == null) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Empty data as auxiliary attribute"));
        } else {
            // MessageDigest is not thread safe
            synchronized (digest) {
                // Clears any leftover state so each read hashes only the given bytes.
                digest.reset();
                byte[] hash = digest.digest(certificate);
                if (hash.length != digest.getDigestLength()) {
                    return Futures.immediateFailedFuture(new SecurityException("Bad digest length. Expecting " + digest.getDigestLength() + " but was " + hash.length));
                } else {
                    return Futures.immediateFuture(hash);
                }
            }
        }
    }

    @Override
    public boolean isSupported(Context requestingContext) {
        return true;
    }

    @Override
    public void backup(Context context, FeO2BackupService service) {
        // Default: do nothing
    }
}
