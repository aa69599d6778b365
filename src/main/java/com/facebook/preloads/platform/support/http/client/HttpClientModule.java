/*
 * Assembles the app's OkHttpClient from injector bindings. The create factories ignore their
 * arguments and delegate to the build methods. buildOkHttpClient pulls the connection spec and
 * certificate pinner, which are built here too, along with the interceptor sets, protocol
 * selector, timeout provider and hostname verifier, and applies them all to one builder.
 * Production builds also replace the TLS socket factory and trust manager with ones from
 * PlatformTrustClient. Because ProtocolSelector.getProtocols ticks a stored countdown, building
 * each client consumes one tick of that countdown.
 */
package com.facebook.preloads.platform.support.http.client;

import android.annotation.SuppressLint;
import android.os.Build;

import com.facebook.common.build.BuildInfo;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.pinning.CertificatePinnerFactory;
import com.facebook.trust.PlatformTrustClient;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.preloads.platform.support.http.qe.selection.HttpTimeoutProvider;
import com.facebook.preloads.platform.support.http.qe.selection.ProtocolSelector;
import com.google.common.collect.ImmutableList;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.TlsVersion;
import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class HttpClientModule {

    public static final CertificatePinner createConnectionPool(
            int i, InjectionContext injectionContext, Object obj) {
        return buildConnectionPool();
    }

    public static final ConnectionSpec createConnectionSpec(
            int i, InjectionContext injectionContext, Object obj) {
        return buildConnectionSpec();
    }

    public static final OkHttpClient createOkHttpClient(
            int i, InjectionContext injectionContext, Object obj) {
        return buildOkHttpClient();
    }

    @SuppressLint("CatchGeneralException")
    static OkHttpClient buildOkHttpClient() {

        ConnectionSpec connectionSpec = Ultralight.get(BindingIds.CONNECTION_SPEC);
        CertificatePinner connectionPool = Ultralight.get(BindingIds.CONNECTION_POOL);
        Set<Interceptor> interceptors = Ultralight.getSet(BindingIds.INTERCEPTORS, null);
        Set<Interceptor> networkInterceptors = Ultralight.getSet(BindingIds.NETWORK_INTERCEPTORS, null);
        RestrictedModeInterceptor restrictedModeInterceptor =
                (RestrictedModeInterceptor) Ultralight.get(BindingIds.RESTRICTED_MODE_INTERCEPTOR);
        PinnedHostInterceptor pinnedHostInterceptor =
                (PinnedHostInterceptor) Ultralight.get(BindingIds.PINNED_HOST_INTERCEPTOR);
        ProtocolSelector protocolSelector = Ultralight.get(BindingIds.PROTOCOL_SELECTOR);
        HttpTimeoutProvider timeoutProvider =
                (HttpTimeoutProvider) Ultralight.get(BindingIds.HTTP_TIMEOUT_PROVIDER);
        ErrorReporter3 errorReporter3 = InjectorRegistry.getById(BindingIds.ERROR_REPORTER);
        SslHostnameVerifier sslHostnameVerifier =
                (SslHostnameVerifier) Ultralight.get(BindingIds.SSL_HOSTNAME_VERIFIER);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // getProtocols also decrements the reset countdown stored in HttpQeConfig, so this call
        // changes stored state even when HTTP/2 ends up not being offered.
        try {
            clientBuilder.protocols(protocolSelector.getProtocols());
        } catch (Exception e) {
            // in case protocolSelector fails default to 1.1
            try {
                // A failing error reporter must not stop client creation, so its own exception is
                // swallowed and the HTTP/1.1-only fallback below still runs.
                errorReporter3.reportException("HttpClientModule", e);
            } catch (Exception e2) {
                // Ignore - fall back to default without http/2
            }
            clientBuilder.protocols(ProtocolSelector.HTTP_1_1_ONLY);
        }

        // This single spec is the only one allowed: TLS 1.2 with three ECDHE GCM suites. With no
        // cleartext spec in the list, OkHttp refuses plain http URLs.
        clientBuilder.connectionSpecs(ImmutableList.of(connectionSpec));
        clientBuilder.certificatePinner(connectionPool);
        // Each of the three timeouts queries the provider separately. Each is 30 seconds unless a
        // QE sync within the last 7 days made the stored config apply.
        clientBuilder.connectTimeout(timeoutProvider.getTimeoutSeconds(), TimeUnit.SECONDS);
        clientBuilder.readTimeout(timeoutProvider.getTimeoutSeconds(), TimeUnit.SECONDS);
        clientBuilder.writeTimeout(timeoutProvider.getTimeoutSeconds(), TimeUnit.SECONDS);
        // A null cache means OkHttp never stores responses or serves them from a response cache.
        clientBuilder.cache((okhttp3.Cache) null);
        // Application interceptors run in insertion order, so restricted mode is checked before
        // pinned-host logging and before any injected interceptor. A request it blocks is
        // therefore never logged as pinned or unpinned.
        clientBuilder.interceptors().add(restrictedModeInterceptor);
        clientBuilder.interceptors().add(pinnedHostInterceptor);
        for (Interceptor networkInterceptor : interceptors) {
            clientBuilder.interceptors().add(networkInterceptor);
        }
        // Network interceptors run for each network attempt after a connection is chosen, whereas
        // the application interceptors above run once per call.
        for (Interceptor networkInterceptor : networkInterceptors) {
            clientBuilder.networkInterceptors().add(networkInterceptor);
        }
        // Hostnames with non-ASCII characters are rejected before OkHttp's standard hostname check
        // runs.
        clientBuilder.hostnameVerifier(sslHostnameVerifier);
        final boolean isProd = BuildInfo.isProd();
        if (isProd) {
            // In production, trust comes from PlatformTrustClient built with the build timestamp;
            // outside production, OkHttp keeps its default socket factory.
            PlatformTrustClient trustClient =
                    new PlatformTrustClient(Build.TIME, true);
            try {
                clientBuilder.sslSocketFactory(
                        trustClient.createSslContext().getSocketFactory(),
                        trustClient.getTrustManager()
                );
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                // A failure here aborts client creation instead of continuing with default TLS
                // settings.
                throw new RuntimeException("failed to setup ssl socket factory", e);
            }
        }
        return clientBuilder.build();
    }

    public static ConnectionSpec buildConnectionSpec() {
        // Starts from MODERN_TLS but narrows the spec to TLS 1.2 and only the three listed cipher
        // suites.
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384)
                .build();
    }

    public static CertificatePinner buildConnectionPool() {
        final boolean isProd = BuildInfo.isProd();
        // Production builds use the default pinner created around Build.TIME; all other builds get
        // the pinner from createEmptyPinnerLegacy.
        if (isProd) {
            return CertificatePinnerFactory.createDefaultPinnerIgnoringTime(Build.TIME);
        } else {
            return CertificatePinnerFactory.createEmptyPinnerLegacy();
        }
    }
}
