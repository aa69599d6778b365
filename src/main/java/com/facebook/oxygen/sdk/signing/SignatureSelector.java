package com.facebook.oxygen.sdk.signing;

import android.content.pm.Signature;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.build.BuildFlags;
import com.facebook.oxygen.sdk.signatures.TrustedSignatures;

/**
 * Provides a way of selecting certificate signatures based on whether the build is a debug build
 * or a production build.
 **/
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class SignatureSelector {

    /**
     * First debug or trusted certificate signature, depending on the build type.
     */
    @Deprecated
    public static final Signature oxygenSignature =
            (BuildFlags.isDebugBuild() ?
                    DebugSignatures.debugCertificateOne :
                    TrustedSignatures.certificateOne);

    /**
     * Second debug or trusted certificate signature, depending on the build type.
     */
    @Deprecated
    public static final Signature androidSignature =
        (BuildFlags.isDebugBuild() ?
            DebugSignatures.debugCertificateTwo :
            TrustedSignatures.certificateTwo);

    /**
     * Third debug or trusted certificate signature, depending on the build type.
     */
    @Deprecated
    public static final Signature oxygenUpdateOnlySignature =
            (BuildFlags.isDebugBuild() ?
                    DebugSignatures.debugCertificateThree :
                    TrustedSignatures.certificateThree);
}
