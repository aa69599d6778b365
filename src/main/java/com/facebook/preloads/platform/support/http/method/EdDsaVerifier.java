/*
 * Checks that a base64 signature was made over a URL followed by a timestamp, using one EdDSA
 * public key. verify registers the EdDSA security provider if it is missing, then builds a
 * verifier with the key, which is decoded on first use and cached on the instance. A well-formed
 * signature that does not match returns false, and other failures surface as a RuntimeException.
 */
package com.facebook.preloads.platform.support.http.method;

import android.util.Base64;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import net.i2p.crypto.eddsa.EdDSASecurityProvider;

/**
 * Utility class to verify Eddsa signature.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class EdDsaVerifier {
    // X.509-encoded EdDSA public key (placeholder)
    private static final byte[] publicKeyBytes =
            new byte[]{};
    /**
     * Set once by getPublicKey under the instance lock, then reused by later calls.
     */
    private PublicKey publicKey;

    public static final EdDsaVerifier create(int injectorId, InjectionContext context, Object parameters) {
        return new EdDsaVerifier();
    }


    public EdDsaVerifier() {
    }

    /**
     * Subclasses can override this to supply another X.509-encoded key, which is read only once
     * per instance.
     */
    protected byte[] getPublicKeyBytes() {
        return publicKeyBytes;
    }

    /**
     * Verify EdDsa signature.
     * @param url url.
     * @param signature base64 encoded signature.
     * @param timestamp timestamp.
     * @return true if the signature is valid.
     */
    public boolean verify(String url, String signature, long timestamp) {
        // This must run before the Signature and KeyFactory lookups, which need the provider to
        // resolve the EdDSA algorithm names.
        ensureProvider();
        // The signature is decoded outside the try, so malformed base64 throws directly instead of
        // being wrapped.
        byte[] signatureData = Base64.decode(signature, Base64.DEFAULT);
        // For url /a and timestamp 42 the signed text is /a42, encoded with the platform default
        // charset.
        String signed = url + timestamp;
        Signature signer = null;
        try {
            signer = Signature.getInstance("NONEwithEdDSA");
            signer.initVerify(getPublicKey());
            signer.update(signed.getBytes());
            return signer.verify(signatureData);
        } catch (Exception e) {
            if (signer != null) {
                throw new RuntimeException("Using engine " + signer.getProvider().getName(), e);
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    private synchronized PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (publicKey == null) {
            X509EncodedKeySpec encodedPublicKey = new X509EncodedKeySpec(getPublicKeyBytes());
            KeyFactory factory = KeyFactory.getInstance("EdDSA");
            publicKey = factory.generatePublic(encodedPublicKey);
        }
        return publicKey;
    }

    private synchronized void ensureProvider() {
        if (Security.getProvider("EdDSA") == null) {
            Security.insertProviderAt(new EdDSASecurityProvider(), 1);
        }
    }
}
