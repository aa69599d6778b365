/*
 * Implements an X509 trust manager that first asks a wrapped trust manager. Only when that manager
 * rejects a server chain does it retry the chain against trust managers built at construction from
 * a Base64-encoded key store. Client checks go straight to the wrapped manager. Accepted issuers
 * are the wrapped manager's list followed by each fallback manager's list. Subclasses reach the
 * fallback managers through the protected array.
 */
package com.facebook.trust.platform;

import android.util.Base64InputStream;

import com.facebook.infer.annotation.Nullsafe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Falls back to trust managers built from a bundled Base64-encoded key store when the given trust
 * manager rejects a server chain.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class BundledTrustManager implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    /**
     * Filled once per instance in the constructor. The subclass reads element 0 as its fallback
     * manager.
     */
    protected final TrustManager[] sandboxTrustManagers;

    public BundledTrustManager(X509TrustManager defaultTrustManager) {
        this.defaultTrustManager = defaultTrustManager;
        sandboxTrustManagers = createSandboxTrustManagers();
    }

    private static InputStream decodeBase64Stream(String keyStore) {
        // Flag 0 is Base64.DEFAULT, so the text is decoded as the key store reads from the stream.
        return new Base64InputStream(new ByteArrayInputStream(keyStore.getBytes()), 0);
    }

    private static void loadKeyStore(KeyStore store, String encodedKeyStore)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // The checkout's bundled key store is blank: an empty store, which trusts no extra root.
        store.load(encodedKeyStore.isEmpty() ? null : decodeBase64Stream(encodedKeyStore), "password".toCharArray());
    }

    /**
     * Builds trust managers of the platform's default algorithm over the loaded store. Any checked
     * failure while creating or loading the store becomes an IllegalStateException, so the
     * constructor throws instead of returning an instance without fallback managers.
     */
    public static TrustManager[] createSandboxTrustManagers() {
        KeyStore localTrustStore;
        TrustManagerFactory tmf;
        try {
            localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            loadKeyStore(localTrustStore,
                    "");
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(localTrustStore);
            return tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException e) {
            throw new IllegalStateException("Failure initialising sandbox TrustManager");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // The early return means the fallback managers are consulted only after the wrapped
        // manager throws.
        try {
            // Check according to the OS first
            defaultTrustManager.checkServerTrusted(chain, authType);
            return;
        } catch (CertificateException e) {
            // Every fallback manager must accept the chain. The first one that throws stops the
            // loop, and its exception, not the wrapped manager's, is the one rethrown.
            CertificateException lastException = null;
            try {
                // Check using sandbox trust managers
                for (TrustManager trustManager : sandboxTrustManagers) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (CertificateException ce) {
                lastException = ce;
            }
            if (null != lastException) {
                throw lastException;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Grows the array once per fallback manager. For example, 100 wrapped issuers plus one
        // fallback manager with 3 issuers gives 103 entries, with the fallback issuers at indexes
        // 100 to 102.
        X509Certificate[] acceptedIssuers = defaultTrustManager.getAcceptedIssuers();

        for (TrustManager trustManager : sandboxTrustManagers) {
            X509Certificate[] sandboxcerts = ((X509TrustManager) trustManager).getAcceptedIssuers();
            int acceptedIssuersLength = acceptedIssuers.length;
            acceptedIssuers = Arrays.copyOf(acceptedIssuers, sandboxcerts.length + acceptedIssuersLength);
            System.arraycopy(sandboxcerts, 0, acceptedIssuers, acceptedIssuersLength, sandboxcerts.length);
        }

        return acceptedIssuers;
    }
}
