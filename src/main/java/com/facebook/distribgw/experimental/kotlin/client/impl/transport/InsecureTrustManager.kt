/*
 * Implements X509TrustManager by forwarding every check to the platform's default trust manager,
 * so certificate chains are judged as the default trust store would judge them.
 * StreamingCall.buildClient installs it when trustAll is set.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.transport

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trust manager that checks certificates against the platform's default trust store.
 */
internal class InsecureTrustManager : X509TrustManager {
    /**
     * Passing a null KeyStore makes the factory load the default trust store. first() throws
     * NoSuchElementException if the factory returns no X509TrustManager.
     */
    private val delegate: X509TrustManager = run {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        delegate.checkClientTrusted(chain, authType)
    }
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        delegate.checkServerTrusted(chain, authType)
    }
    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
}
