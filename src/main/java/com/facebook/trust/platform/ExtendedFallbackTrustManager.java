/*
 * Exposes the platform fallback trust manager through the extended trust manager API on Android N
 * and later. It wraps the given pinning trust manager in its own PlatformTrustManager. Pin and
 * hostname verification, plain server checks and issuer lookups are forwarded to that wrapper. The
 * socket and engine server checks try the pinning manager first and, if it rejects the chain, the
 * first bundled manager, each through its extended overload. Every client certificate check is
 * rejected.
 */
package com.facebook.trust.platform;

import android.annotation.TargetApi;
import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.tls.pinning.PinningTrustManager;
import com.facebook.tls.pinning.trust.ExtendedPinningTrustManager;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

@TargetApi(Build.VERSION_CODES.N)
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExtendedFallbackTrustManager extends X509ExtendedTrustManager
        implements ExtendedPinningTrustManager {

    private final PlatformTrustManager delegate;

    public ExtendedFallbackTrustManager(PinningTrustManager delegate) {
        // Each instance builds a new PlatformTrustManager, which loads its own copy of the bundled
        // key store.
        this.delegate = new PlatformTrustManager(delegate);
    }

    @Override
    public void verifyServerChain(
            X509Certificate[] chain, String authType, String hostname)
            throws CertificateException {
        delegate.verifyServerChain(chain, authType, hostname);
    }

    @Override
    public void verifyServerChainWithPin(
            X509Certificate[] chain,
            String authType,
            String hostname,
            boolean put_new_pin_in_cache)
            throws CertificateException {
        delegate.verifyServerChainWithPin(chain, authType, hostname, put_new_pin_in_cache);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, Socket socket)
            throws CertificateException {
        // Both casts require the managers to extend X509ExtendedTrustManager. A manager that does
        // not makes the cast throw ClassCastException, which this catch does not handle.
        try {
            ((X509ExtendedTrustManager) delegate.delegate)
                    .checkServerTrusted(x509Certificates, s, socket);
        } catch (CertificateException e) {
            ((X509ExtendedTrustManager) delegate.trustManager)
                    .checkServerTrusted(x509Certificates, s, socket);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine)
            throws CertificateException {
        // Same order as the socket overload, with the engine passed to each manager in place of
        // the socket.
        try {
            ((X509ExtendedTrustManager) delegate.delegate)
                    .checkServerTrusted(x509Certificates, s, sslEngine);
        } catch (CertificateException e) {
            ((X509ExtendedTrustManager) delegate.trustManager)
                    .checkServerTrusted(x509Certificates, s, sslEngine);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, Socket socket)
            throws CertificateException {
        // All three client overloads throw unconditionally, so this manager never accepts a client
        // chain.
        throw new CertificateException("Client certificates not supported!");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine)
            throws CertificateException {
        throw new CertificateException("Client certificates not supported!");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
        throw new CertificateException("Client certificates not supported!");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
            throws CertificateException {
        // Routes through BundledTrustManager's check: the pinning manager first, then each bundled
        // manager.
        delegate.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
