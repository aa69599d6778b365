package com.facebook.tls.pinning;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Used to provide a common interface for verifying server certificates using the pinning trust
 * manager.
 */
public interface PinningTrustManager extends X509TrustManager {

  // Verifies the server chain for the given host.
  void verifyServerChain(
      final X509Certificate[] chain, final String authType, final String host)
      throws CertificateException;
}
