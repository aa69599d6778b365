/*
 * Routes the app's HTTP traffic to one shared GraphApiStandIn server. The first construction
 * creates the server and a PKCS12 trust store holding its certificate. Every construction points
 * the JSSE trust-store system properties at that file, installs a proxy selector that sends every
 * URI to the server's proxy, and sets the app's sandbox-prefix preference. close restores the
 * proxy selector saved at construction, clears the trust-store properties and clears the server.
 * The DevBuild shadow makes BuildInfo.isDevBuild return true in tests that install it.
 */
package com.facebook.preloads.platform.support.http;

import android.content.Context;
import android.preference.PreferenceManager;
import com.facebook.common.build.BuildInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import javax.net.ssl.TrustManagerFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.GraphApiStandIn;

/**
 * Test helper: the app's sandbox-prefix setting names graph.standin.facebook.com; the host's proxy
 * reaches it through the loopback stand-in, whose certificate the host's trust store holds (as a
 * device does with an added root). Call before the app's HTTP client is built; close after.
 */
public final class StandInHost implements AutoCloseable {
  /**
   * Protects the PKCS12 file; the same value goes into the trustStorePassword property so the JDK
   * can open the store.
   */
  private static final char[] PASSWORD = "standin".toCharArray();

  /** A dev build: no pins and no bundled trust; the platform's trust store decides. */
  @Implements(BuildInfo.class)
  public static class DevBuild {
    @Implementation
    public static boolean isDevBuild() {
      return true;
    }
  }

  /**
   * Static, so every test in the run reuses one server and one certificate.
   */
  private static GraphApiStandIn shared;
  private static File trustStore;

  public final GraphApiStandIn server;
  /**
   * Captured by the field initializer, which runs before the constructor body replaces the
   * default, so close can put back the selector that was installed before.
   */
  private final ProxySelector previous = ProxySelector.getDefault();

  public StandInHost(Context app) throws Exception {
    // One server and one trust store for the whole test run: trust anchors the host loaded once
    // stay valid.
    if (shared == null) {
      shared = new GraphApiStandIn("graph.standin.facebook.com");
      KeyStore trust = KeyStore.getInstance("PKCS12");
      // Loading with a null stream creates an empty key store to which the certificate is added.
      trust.load(null, null);
      trust.setCertificateEntry("standin", shared.certificate());
      trustStore = File.createTempFile("standin", ".p12");
      // The temporary file is removed only when the JVM exits, because later hosts keep pointing
      // at it.
      trustStore.deleteOnExit();
      try (OutputStream out = new FileOutputStream(trustStore)) {
        trust.store(out, PASSWORD);
      }
    }
    server = shared;
    System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    // Loaded here, before any client is built: while the JDK reloads its trust store it already
    // names the new one, so a client built at that time can get the anchors it had before.
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).init((KeyStore) null);
    ProxySelector.setDefault(
        new ProxySelector() {
          @Override
          public List<Proxy> select(URI uri) {
            // Every URI, whatever its host or scheme, goes through the server's proxy;
            // connectFailed ignores failures.
            return Collections.singletonList(server.proxy());
          }

          @Override
          public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
    PreferenceManager.getDefaultSharedPreferences(app)
        .edit()
        .putString("/http/method/sandbox_prefix", "standin")
        .commit();
  }

  @Override
  public void close() throws IOException {
    ProxySelector.setDefault(previous);
    System.clearProperty("javax.net.ssl.trustStore");
    System.clearProperty("javax.net.ssl.trustStorePassword");
    System.clearProperty("javax.net.ssl.trustStoreType");
    server.clear();
  }
}
