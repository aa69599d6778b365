package com.facebook.tls.pinning.trust;

import com.facebook.tls.pinning.PinningTrustManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Adds a verification call in which a flag decides whether the pin check runs.
 */
public interface ExtendedPinningTrustManager extends PinningTrustManager {

  // Verifies the server chain; the flag decides whether the pins are checked.
  void verifyServerChainWithPin(X509Certificate[] chain, String authType, String xNetworkPinning, boolean bandWidthEnabled)
          throws CertificateException;
}
