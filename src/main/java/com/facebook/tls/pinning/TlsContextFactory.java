package com.facebook.tls.pinning;

import android.annotation.SuppressLint;
import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.tls.pinning.trust.LegacyPinningTrustManager;
import com.facebook.tls.pinning.trust.PinningExtendedTrustManager;
import com.facebook.tls.pinning.trust.PlatformPinningTrustManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * Creates an {@link SSLContext} whose trust manager adds certificate pinning on top of the
 * platform certificate validation.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TlsContextFactory {

  /**
   * This is a one-element array because SSLContext.init takes an array; getTrustManager returns
   * the same instance that the context uses.
   */
  protected final X509TrustManager[] trustManagers = new X509TrustManager[1];
  public TlsContextFactory() {
    // API N and above gets the extended manager; older releases get the legacy manager.
    trustManagers[0] =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? new PinningExtendedTrustManager()
            : new LegacyPinningTrustManager();
  }
  /**
   * The extended manager is used only when the flag is set and the API level is N or above.
   * Otherwise, PlatformPinningTrustManager is used.
   */
  public TlsContextFactory(boolean disableSystemTrustRoots) {
    trustManagers[0] =
        disableSystemTrustRoots && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? new PinningExtendedTrustManager()
            : new PlatformPinningTrustManager();
  }

  /**
   * The long argument is ignored; this behaves like the boolean constructor.
   */
  public TlsContextFactory(long unused, boolean disableSystemTrustRoots) {
    this(disableSystemTrustRoots);
  }

  public X509TrustManager getTrustManager() {
    return trustManagers[0];
  }

  /**
   * Creates an instance of {@link SSLContext} for TLS.
   *
   * @return Instance of {@link SSLContext}.
   * @throws KeyManagementException if initialization fails
   * @throws NoSuchAlgorithmException if "TLS" is not a supported protocol
   */
  @SuppressLint("Parameter Not Nullable")
  public SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // Null key managers and a null SecureRandom select the provider defaults. Trust decisions come
    // only from trustManagers.
    sslContext.init(null, trustManagers, null);
    return sslContext;
  }
}
