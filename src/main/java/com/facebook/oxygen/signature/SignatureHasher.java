/*
 * Fingerprints an APK signing signature as a SHA-1 digest of its bytes, encoded in Base64.
 */
package com.facebook.oxygen.signature;

import android.content.pm.Signature;
import android.util.Base64;

import com.facebook.infer.annotation.Nullsafe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SignatureHasher {
    public static String hashSignature(Signature signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] byteSignature = signature.toByteArray();
            md.update(byteSignature, 0, byteSignature.length);
            return toBase64(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // Rethrows unchecked, because every Java platform must provide SHA-1.
            throw new RuntimeException(e);
        }
    }

    private static String toBase64(byte[] digest) {
        // Flag 11 combines URL_SAFE (8), NO_WRAP (2) and NO_PADDING (1). A 20-byte SHA-1 digest
        // (160 bits) becomes 27 characters with no '=' padding.
        return Base64.encodeToString(digest, 11);
    }
}
