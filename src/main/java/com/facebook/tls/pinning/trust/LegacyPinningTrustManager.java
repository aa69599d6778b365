/*
 * Acts as an X509 server trust manager that adds public-key pinning on top of platform validation.
 * checkServerTrusted, which verifyServerChain calls, first lets the platform manager reject the
 * chain, then scans every certificate for a blacklisted or pinned key. The pin set is built once
 * for the class from both PinnedHashes arrays, and client certificates are always refused.
 */
package com.facebook.tls.pinning.trust;

import android.util.Base64;

import com.facebook.tls.pinning.PinningTrustManager;

import org.ssl.cert.blacklist.CertificateBlacklist;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates a server chain with the platform's default trust manager, then requires that some
 * certificate of the chain has a pinned public key (SHA-256 of its SubjectPublicKeyInfo, in
 * {@link PinnedHashes}) and that none has a blacklisted one.
 */
public class LegacyPinningTrustManager implements PinningTrustManager {

  private static final Set<String> PINS = new HashSet<>();

  static {
    // Primary and secondary pins are merged into one set, so a chain that matches either list
    // passes.
    PINS.addAll(Arrays.asList(PinnedHashes.pinHashes));
    PINS.addAll(Arrays.asList(PinnedHashes.secondaryPinHashes));
  }

  protected final X509TrustManager platformTrustManager;
  @Nullable private final CertificateBlacklist blacklist;

  public LegacyPinningTrustManager() {
    this(CertificateBlacklist.getInstance());
  }

  /** A null blacklist checks no certificate against a blacklist. */
  public LegacyPinningTrustManager(@Nullable CertificateBlacklist blacklist) {
    this.blacklist = blacklist;
    this.platformTrustManager = defaultTrustManager();
  }

  private static X509TrustManager defaultTrustManager() {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trusted CA store.
      factory.init((KeyStore) null);
      for (TrustManager trustManager : factory.getTrustManagers()) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager) trustManager;
        }
      }
      // Only the first X509TrustManager the factory returns is used.
      throw new IllegalStateException("No X509TrustManager on this platform");
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void verifyServerChain(X509Certificate[] chain, String authType, String host)
      throws CertificateException {
    // host is not consulted, so pinning is the same for every host.
    checkServerTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // Platform validation runs first, so an untrusted chain fails with the platform's exception
    // before any pin is looked at.
    platformTrustManager.checkServerTrusted(chain, authType);
    verifyPinnedChain(chain);
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    throw new CertificateException("Client certificates not supported!");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return platformTrustManager.getAcceptedIssuers();
  }

  public void verifyPinnedChain(X509Certificate[] chain) throws CertificateException {
    verifyPinnedCertificates(Arrays.asList(chain));
  }

  public void verifyPinnedCertificates(List<X509Certificate> chain) throws CertificateException {
    boolean pinned = false;
    for (X509Certificate certificate : chain) {
      // Every certificate is checked against the blacklist, so a blacklisted key fails the chain
      // even when another certificate in it is pinned.
      if (blacklist != null && blacklist.isPublicKeyBlacklisted(certificate)) {
        throw new CertificateException(
            "Blacklisted certificate: " + certificate.getSubjectX500Principal());
      }
      // One pinned certificate anywhere in the chain is enough, whether leaf, intermediate or
      // root.
      pinned |= PINS.contains(spkiHash(certificate));
    }
    // An empty chain never sets pinned, so it is refused here.
    if (!pinned) {
      throw new CertificateException("No pinned certificate in the chain");
    }
  }

  private static String spkiHash(X509Certificate certificate) throws CertificateException {
    try {
      byte[] digest =
          MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
      // Uses standard Base64 with padding, not AppSignatureHash's URL-safe form. A 32-byte digest
      // gives 44 characters ending in '=', and PinnedHashes entries must match that form exactly.
      return Base64.encodeToString(digest, Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      throw new CertificateException(e);
    }
  }
}
