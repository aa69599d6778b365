/*
 * Turns a base64 string into an RSA public key. The text is decoded to bytes, wrapped as an X.509
 * SubjectPublicKeyInfo spec, and handed to an RSA key factory.
 */
package com.facebook.mobileidservices.feo2.core.trust;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.io.BaseEncoding;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * A utility for parsing encoded X.509 RSA public keys.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PublicKeyParser {

    public static PublicKey parsePublicKey(String token)
        throws NoSuchAlgorithmException, InvalidKeySpecException {
        PublicKey pub;
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // Guava's base64 decoder throws the unchecked IllegalArgumentException on malformed text,
        // so that error escapes alongside the declared exceptions.
        EncodedKeySpec keySpec = new X509EncodedKeySpec(
                BaseEncoding.base64().decode(token));
        pub = keyFactory.generatePublic(keySpec);
        return pub;
    }
}
