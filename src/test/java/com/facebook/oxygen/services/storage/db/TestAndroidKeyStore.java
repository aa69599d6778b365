/*
 * Registers a JCA provider named "AndroidKeyStore" that supplies a KeyStore type and an AES
 * KeyGenerator, both backed by the single static map KEYS from alias to key. Generating a key from
 * a KeyGenParameterSpec stores it under the spec's alias, and the key store reads, lists and
 * deletes entries of that same map. Nothing is persisted, and store and load do nothing. install
 * must run before code asks for the provider, and each call starts from an empty map.
 */
package com.facebook.oxygen.services.storage.db;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test fixture: Robolectric has no "AndroidKeyStore" provider (robolectric#1518). This one keeps
 * generated AES keys in memory under their alias, as the device keystore keeps them in hardware.
 */
public final class TestAndroidKeyStore extends Provider {
  /**
   * Static and shared by every generator and store instance, because the JCA creates the SPI
   * classes by name and cannot hand them state. It is concurrent because calls arrive from worker
   * threads.
   */
  static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private TestAndroidKeyStore() {
    super("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests");
    // Each entry maps an algorithm type to an SPI class name that the JCA instantiates
    // reflectively, which is why those classes are public with no-argument constructors.
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /** Installs a fresh provider (the test's class loader's) in place of any earlier one. */
  public static void install() {
    // Removing first matters: addProvider does nothing when a provider of the same name is already
    // installed, so an instance left from an earlier test class loader would keep serving.
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new TestAndroidKeyStore());
    // Clearing after installing drops keys left by earlier tests.
    KEYS.clear();
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // Any other parameter type throws ClassCastException; the key size and alias are read from
      // the spec only when a key is generated.
      spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random) {
      throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      // Converts the key size from bits to bytes: a 256-bit spec gives 32 random bytes.
      byte[] bytes = new byte[spec.getKeySize() / 8];
      new SecureRandom().nextBytes(bytes);
      SecretKey key = new SecretKeySpec(bytes, "AES");
      // Generating again under the same alias replaces the earlier key.
      KEYS.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }

  public static final class Store extends KeyStoreSpi {
    /**
     * The password is ignored, and an unknown alias gives null.
     */
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) {
      // Only secret keys can be set; any other Key type throws ClassCastException.
      KEYS.put(a, (SecretKey) k);
    }
    @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) {
      throw new UnsupportedOperationException();
    }
    @Override public void engineSetCertificateEntry(String a, Certificate c) {
      throw new UnsupportedOperationException();
    }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    /**
     * Every alias holds a key entry; there are never certificate entries.
     */
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
  }
}
