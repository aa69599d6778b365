package com.facebook.tls.pinning.trust;

import android.net.http.X509TrustManagerExtensions;

import com.facebook.infer.annotation.Nullsafe;

import org.ssl.cert.blacklist.CertificateBlacklist;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Extension of {@link LegacyPinningTrustManager} which validates the chain through
 * {@link X509TrustManagerExtensions} and then checks the pins of the resulting chain.
*/
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PlatformPinningTrustManager extends LegacyPinningTrustManager
    implements ExtendedPinningTrustManager {

  protected final X509TrustManagerExtensions platformExtensions;

  /**
   * The null blacklist is passed on to the superclass constructor.
   */
  public PlatformPinningTrustManager() {
    this(null);
  }

  /**
   * The superclass constructor sets platformTrustManager, and only after that can it be wrapped in
   * extensions.
   */
  public PlatformPinningTrustManager(CertificateBlacklist blacklist) {
    super(blacklist);
    this.platformExtensions = new X509TrustManagerExtensions(platformTrustManager);
  }

  /**
   * Platform validation runs first and throws CertificateException on rejection. Pins are matched
   * against the verified chain that the platform returns. That chain can contain a certificate the
   * server did not send, such as the root.
   */
  @Override
  public void verifyServerChain(X509Certificate[] chain, String authType, final String hostname)
      throws CertificateException {
    List<X509Certificate> certificateChain;
    certificateChain = platformExtensions.checkServerTrusted(chain, authType, hostname);
    verifyPinnedCertificates(certificateChain);
  }

  /**
   * Same as {@link #verifyServerChain(X509Certificate[], String, String)}, but the pins are only
   * checked when {@code pinningEnabled} is set.
   */
  @Override
  public void verifyServerChainWithPin(
      X509Certificate[] chain, String authType, final String hostname, boolean pinningEnabled)
      throws CertificateException {
    List<X509Certificate> certificateChain;
    // Rejection by the platform throws before the flag is read.
    certificateChain = platformExtensions.checkServerTrusted(chain, authType, hostname);
    if (pinningEnabled) {
      verifyPinnedCertificates(certificateChain);
    }
  }
}
