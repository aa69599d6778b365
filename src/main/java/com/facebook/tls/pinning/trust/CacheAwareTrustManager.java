package com.facebook.tls.pinning.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Common interface for trust managers that verify a server chain with an extra cache flag.
 */
public interface CacheAwareTrustManager extends X509TrustManager {

  /**
   * Implementations decide what storeInCache changes. A rejected chain throws
   * CertificateException.
   */
  void verifyServerChainCached(final X509Certificate[] chain, final String authType, final boolean storeInCache)
      throws CertificateException;
}
