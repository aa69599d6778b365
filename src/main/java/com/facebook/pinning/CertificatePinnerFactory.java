package com.facebook.pinning;

import android.annotation.SuppressLint;

import com.facebook.tls.pinning.trust.PinnedHashes;

import okhttp3.CertificatePinner;

public class CertificatePinnerFactory {

    private static final String[] pins = new String[] {
            "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            ""
    };

    public CertificatePinnerFactory() {
    }

    /**
     * Create a CertificatePinner with no pins. Use with caution.
     */
    @SuppressLint("BadMethodUse-java.lang.System.currentTimeMillis")
    public static CertificatePinner createEmptyPinner() {
        return createEmptyPinnerAt(System.currentTimeMillis());
    }

    /**
     * Creates a default CertificatePinner object with the pinned hashes included.
     */
    @SuppressLint("BadMethodUse-java.lang.System.currentTimeMillis")
    public static CertificatePinner createDefaultPinner() {
        return createDefaultPinnerAt(System.currentTimeMillis());
    }

    /**
     * Create a new CertificatePinner with the pinned hashes included. The given time is ignored.
     *
     * @deprecated Use createDefaultPinner()
     */
    @Deprecated
    public static CertificatePinner createDefaultPinnerIgnoringTime(long unusedTimeCurrentEpoch) {
        return createDefaultPinner();
    }

    /** @deprecated Use createEmptyPinner() */
    @Deprecated
    public static CertificatePinner createEmptyPinnerLegacy() {
        return createEmptyPinner();
    }

    /**
     * Return an empty pinner for the given time. After the cutoff time the default pinner is returned.
     */
    protected static CertificatePinner createEmptyPinnerAt(long timeCurrentEpoch) {
        return buildPinner(timeCurrentEpoch, new String[][]{});
    }

    /**
     * Return a pinner with the pinned hashes for the given time. After the cutoff time the default
     * pinner is returned.
     */
    protected static CertificatePinner createDefaultPinnerAt(long timeCurrentEpoch) {
        return buildPinner(
                timeCurrentEpoch,
                PinnedHashes.pinHashes,
                PinnedHashes.secondaryPinHashes);
    }

    private static CertificatePinner buildPinner(
            long timeCurrentEpoch,
            String[]... pinHashes) {
        // Pinning is no longer applied after this cutoff time
        if (timeCurrentEpoch > 1811444432000L) return CertificatePinner.DEFAULT;
        CertificatePinner.Builder builder =
                new CertificatePinner.Builder();
        for (String[] hashes: pinHashes) {
            addPins(builder, hashes);
        }
        return builder.build();
    }

    private static void addPins(
            CertificatePinner.Builder builder,
            String[] pinHashes) {
        for (String hash : pinHashes) {
            for (String domain : pins) {
                // The checkout's pin patterns are blank; a blank pattern names no host to pin.
                if (domain.isEmpty()) continue;
                builder.add(domain, "sha256/" + hash);
                builder.add("" + domain, "sha256/" + hash);
            }
        }
    }
}
