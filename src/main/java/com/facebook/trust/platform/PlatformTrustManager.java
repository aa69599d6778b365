package com.facebook.trust.platform;

import android.net.http.X509TrustManagerExtensions;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.tls.pinning.PinningTrustManager;
import com.facebook.tls.pinning.trust.ExtendedPinningTrustManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Verifies server chains with the pinning trust manager first. When that check fails, it falls
 * back to the trust manager built from the bundled key store.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PlatformTrustManager extends BundledTrustManager implements ExtendedPinningTrustManager {

    protected final PinningTrustManager delegate;

    protected final X509TrustManager trustManager;

    private final X509TrustManagerExtensions trustManagerExtensions;

    public PlatformTrustManager(PinningTrustManager pinningTrustManager) {
        super(pinningTrustManager);
        this.delegate = pinningTrustManager;
        this.trustManager = (X509TrustManager) sandboxTrustManagers[0];
        this.trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
    }

    /**
     * Checks the server chain with the pinning trust manager, falling back to the bundled trust
     * manager for the given hostname.
     *
     * @param chain the peer certificate chain
     * @param authType the authentication type
     * @exception CertificateException if the certificate chain is not trusted by either check.
     */
    @Override
    public void verifyServerChain(
            X509Certificate[] chain, String authType, String hostname)
            throws CertificateException {
        try {
            delegate.verifyServerChain(chain, authType, hostname);
        } catch (CertificateException e) {
            trustManagerExtensions.checkServerTrusted(chain, authType, hostname);
        }
    }

    /**
     * Checks the server chain with the pinning trust manager's pin-aware check when it supports
     * one, falling back to the bundled trust manager for the given hostname.
     *
     * @param chain the peer certificate chain
     * @param authType the authentication type
     * @exception CertificateException if the certificate chain is not trusted by either check.
     */
    @Override
    public void verifyServerChainWithPin(
            X509Certificate[] chain,
            String authType,
            String hostname,
            boolean put_new_pin_in_cache)
            throws CertificateException {
        if (delegate instanceof ExtendedPinningTrustManager) {
            try {
                ((ExtendedPinningTrustManager) delegate)
                        .verifyServerChainWithPin(chain, authType, hostname, put_new_pin_in_cache);
            } catch (CertificateException e) {
                trustManagerExtensions.checkServerTrusted(chain, authType, hostname);
            }
        } else {
            verifyServerChain(chain, authType, hostname);
        }
    }
}
