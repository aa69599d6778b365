/*
 * Gives Android N and later an extended trust manager that adds pinning by forwarding to one
 * platform pinning manager. In the socket and engine server checks, the platform's extended
 * manager validates the chain first and the pins are checked next, and a failure in either step
 * throws. Client certificates are always refused.
 */
package com.facebook.tls.pinning.trust;

import android.annotation.TargetApi;
import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;

import org.ssl.cert.blacklist.CertificateBlacklist;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * {@link X509ExtendedTrustManager} that delegates to a {@link PlatformPinningTrustManager}:
 * the platform extended trust manager validates the chain, then the pins are checked.
 */
@TargetApi(Build.VERSION_CODES.N)
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PinningExtendedTrustManager extends X509ExtendedTrustManager
    implements ExtendedPinningTrustManager {

  private final PlatformPinningTrustManager delegate;

  public PinningExtendedTrustManager() {
    // Uses the shared blacklist instance; the package-private constructor lets another blacklist
    // be passed in.
    this(CertificateBlacklist.getInstance());
  }

  PinningExtendedTrustManager(CertificateBlacklist fbSslCertBlacklist) {
    delegate = new PlatformPinningTrustManager(fbSslCertBlacklist);
  }

  @Override
  public void verifyServerChain(
      X509Certificate[] chain, String authType, String hostname)
      throws CertificateException {
    // Goes through the delegate's platform extensions, which validate against the hostname and
    // check pins on the chain they return.
    delegate.verifyServerChain(chain, authType, hostname);
  }

  /**
   * Same as {@link #verifyServerChain(X509Certificate[], String, String)}, but a flag decides
   * whether the pins are checked.
   */
  @Override
  public void verifyServerChainWithPin(
      X509Certificate[] chain, String authType, String xNetworkPinning, boolean bandWidthEnabled)
      throws CertificateException {
    // When the flag is false, only the platform chain check runs and the pins are skipped. The
    // string argument is passed on as the hostname.
    delegate.verifyServerChainWithPin(chain, authType, xNetworkPinning, bandWidthEnabled);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
    ((X509ExtendedTrustManager)delegate.platformTrustManager).checkServerTrusted(chain, authType, socket);
    // This runs only if platform validation returned without throwing, and the pins are checked on
    // the chain as received.
    delegate.verifyPinnedChain(chain);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine)
      throws CertificateException {
    ((X509ExtendedTrustManager)delegate.platformTrustManager).checkServerTrusted(chain, authType, sslEngine);
    delegate.verifyPinnedChain(chain);
  }

  /** Client certs are not supported! */
  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, Socket socket) throws CertificateException {
    // All three client-check overloads throw, so no client certificate is ever accepted.
    throw new CertificateException("Client certificates not supported!");
  }

  /** Client certs are not supported! */
  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String authType, SSLEngine sslEngine) throws CertificateException {
    throw new CertificateException("Client certificates not supported!");
  }

  /** Client certs are not supported! */
  @Override
  public void checkClientTrusted(final X509Certificate[] chain, final String authType)
      throws CertificateException {
    throw new CertificateException("Client certificates not supported!");
  }

  /** Checks server trust chain. */
  @Override
  public void checkServerTrusted(final X509Certificate[] chain, final String authType)
      throws CertificateException {
    // This form has no hostname and relies entirely on the delegate's own check.
    delegate.checkServerTrusted(chain, authType);
  }

  /** Returns the accepted issuers of the delegate. */
  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return delegate.getAcceptedIssuers();
  }
}
