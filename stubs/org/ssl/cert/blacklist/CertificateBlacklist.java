// Stand-in for the maker's certificate-blacklist library (org.ssl.cert.blacklist): like the
// platform's own blacklist, it reads the SHA-1 digests (hex, comma separated) of blacklisted
// public keys from /data/misc/keychain/pubkey_blacklist.txt; a missing file blacklists nothing.
package org.ssl.cert.blacklist;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class CertificateBlacklist {
  private static final String PUBKEY_BLACKLIST = "/data/misc/keychain/pubkey_blacklist.txt";
  private static volatile CertificateBlacklist instance;

  private final Set<String> publicKeyDigests;

  private CertificateBlacklist(Set<String> publicKeyDigests) {
    this.publicKeyDigests = publicKeyDigests;
  }

  public static CertificateBlacklist getInstance() {
    if (instance == null) {
      synchronized (CertificateBlacklist.class) {
        if (instance == null) {
          instance = new CertificateBlacklist(readDigests(PUBKEY_BLACKLIST));
        }
      }
    }
    return instance;
  }

  public boolean isPublicKeyBlacklisted(X509Certificate certificate) {
    try {
      byte[] digest =
          MessageDigest.getInstance("SHA-1").digest(certificate.getPublicKey().getEncoded());
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format(Locale.US, "%02x", b));
      }
      return publicKeyDigests.contains(hex.toString());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Set<String> readDigests(String path) {
    Set<String> digests = new HashSet<>();
    try {
      String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII);
      for (String entry : text.split(",")) {
        String digest = entry.trim().toLowerCase(Locale.US);
        if (!digest.isEmpty()) {
          digests.add(digest);
        }
      }
    } catch (IOException e) {
      // No blacklist on this device.
    }
    return digests;
  }
}
