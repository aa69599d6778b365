package com.facebook.preloads.platform.support.http.client;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.google.common.base.Utf8;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * The main hostname verifier (for ssl connections) for Oxygen.
 * <p>
 * This verifier will *not* allow non-ascii chars in the hostname, since those make it possible
 * to create visually identical hostnames which resolve to completely different ips.
 * Plain ascii hostnames are then checked by okhttp's verifier.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SslHostnameVerifier implements HostnameVerifier {

    public static final SslHostnameVerifier create(
            int i,
            InjectionContext injectionContext,
            Object o) {
        return new SslHostnameVerifier();
    }

    /**
     * Package-private: outside this package, instances come from create.
     */
    SslHostnameVerifier() {}

    @Override
    public boolean verify(String host, SSLSession session) {
        // Rejects before any session check, so a host failing isPlainAscii never reaches the
        // delegate verifier.
        if (!isPlainAscii(host)) {
            return false;
        }
        return verifySession(host, session);
    }

    /**
     * Both checks are package-private and can be called on their own. verify requires both to
     * pass.
     */
    boolean isPlainAscii(String host) {
        return host.length() == Utf8.encodedLength(host);
    }

    boolean verifySession(String host, SSLSession session) {
        return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(host, session);
    }
}
