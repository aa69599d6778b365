/*
 * Wraps the first trust manager of the superclass's TLS context setup when a default context is
 * requested. The original pinning trust manager is wrapped in the extended fallback manager on
 * Android N and later if the affinity flag is set, and in the plain platform fallback manager
 * otherwise.
 */
package com.facebook.trust;

import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.tls.pinning.PinningTrustManager;
import com.facebook.tls.pinning.TlsContextFactory;
import com.facebook.trust.platform.ExtendedFallbackTrustManager;
import com.facebook.trust.platform.PlatformTrustManager;

import javax.net.ssl.X509TrustManager;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PlatformTrustClient extends TlsContextFactory {
    /**
     * The time argument is ignored; see {@link #PlatformTrustClient(boolean)}.
     */
    public PlatformTrustClient(
            long unusedTimeCurrentEpoch, boolean defaultContext) {
        this(defaultContext);
    }

    public PlatformTrustClient(boolean defaultContext) {
        // Defaults the affinity flag to true, so the default-context path picks the extended
        // wrapper on N and later.
        this(true, defaultContext);
    }

    public PlatformTrustClient(boolean replaceOpensslContextWithAffinity, boolean defaultContext) {
        super(replaceOpensslContextWithAffinity);
        if (defaultContext) {
            installTrustManager(/* useExtendedTrustManager= */ replaceOpensslContextWithAffinity);
        }
    }

    private void installTrustManager(boolean useExtendedTrustManager) {
        // Expects slot 0 to already hold a PinningTrustManager; any other type makes this cast
        // throw ClassCastException.
        PinningTrustManager delegate = (PinningTrustManager) trustManagers[0];
        X509TrustManager trustManager;

        // The extended wrapper targets API N, so older devices always get the plain wrapper.
        if (useExtendedTrustManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            trustManager = new ExtendedFallbackTrustManager(delegate);
        } else {
            trustManager = new PlatformTrustManager(delegate);
        }

        trustManagers[0] = trustManager;
    }
}
