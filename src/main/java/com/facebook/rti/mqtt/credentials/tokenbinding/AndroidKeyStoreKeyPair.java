/*
 * Holds an EC signing key pair kept in the Android keystore under an alias. It either generates a
 * new entry, under a caller-supplied alias or one from IdGenerator, or loads an existing entry by
 * its alias. Generation first tries a StrongBox-backed key on API 28 and above, and falls back to
 * the ordinary keystore when StrongBox is unavailable. The alias is kept so that deleteKey removes
 * the same entry.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import androidx.core.util.Preconditions;

import com.facebook.common.ids.IdGenerator;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class AndroidKeyStoreKeyPair implements TokenBindingKeyHolder {
  private final KeyPair keyPair;
  /**
   * Keystore entry name used for generation, loading and deletion; these calls reach the same key
   * only while they use this same value.
   */
  private final String alias;

  public AndroidKeyStoreKeyPair(String keyId, String ellipticCurve, String digest)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    this.alias = keyId;
    this.keyPair = generateKeyPair(this.alias, ellipticCurve, digest);
  }

  public AndroidKeyStoreKeyPair(String ellipticCurve, String digest)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    // Takes the alias from IdGenerator.next() instead of from the caller.
    this.alias = IdGenerator.next().toString();
    this.keyPair = generateKeyPair(this.alias, ellipticCurve, digest);
  }

  public AndroidKeyStoreKeyPair(String keyId)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
          CertificateException {

    this.alias = keyId;

    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // An AndroidKeyStore instance must be loaded before it can be queried; the null argument means
    // no stream or password is given.
    keyStore.load(null);

    // getKey returns null when the alias has no entry, and checkNotNull then throws instead of
    // building a pair with a missing private key.
    PrivateKey privateKey = (PrivateKey) keyStore.getKey(this.alias, null);
    Preconditions.checkNotNull(privateKey, "privateKey was null for given keyAlias");

    Certificate certificate = keyStore.getCertificate(this.alias);
    Preconditions.checkNotNull(certificate, "Certificate was null for given keyAlias");

    // The public key comes from the entry's certificate, because the keystore returns the private
    // key and the certificate separately.
    PublicKey publicKey = certificate.getPublicKey();
    this.keyPair = new KeyPair(publicKey, privateKey);
  }

  private KeyPair generateKeyPair(String alias, String ellipticCurve, String digest)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    // Try getting a key pair from the strongbox if the device supports it
    if (Build.VERSION.SDK_INT >= 28) {
      try {
        KeyPairGenerator strongBoxKpg =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        // Identical to the fallback spec below apart from setIsStrongBoxBacked(true).
        KeyGenParameterSpec strongBoxKeyGenSpec =
            new KeyGenParameterSpec.Builder(
                    alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setAlgorithmParameterSpec(new ECGenParameterSpec(ellipticCurve))
                .setDigests(digest)
                .setIsStrongBoxBacked(true)
                .build();

        strongBoxKpg.initialize(strongBoxKeyGenSpec);
        // On success this returns at once, so the fallback path is skipped.
        return strongBoxKpg.generateKeyPair();
      } catch (StrongBoxUnavailableException e) {
        DebugLog.e(
            "ECDSAAndroidKeyStore",
            "StrongBox not available falling back to normal Android Key Store",
            e);
      }
    }

    // Reached below API 28, or after StrongBox reported itself unavailable.
    KeyPairGenerator tEEkpg =
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
    KeyGenParameterSpec tEEKeyGenSpec =
        new KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
            .setAlgorithmParameterSpec(new ECGenParameterSpec(ellipticCurve))
            .setDigests(digest)
            .build();

    tEEkpg.initialize(tEEKeyGenSpec);

    return tEEkpg.generateKeyPair();
  }

  @Override
  public KeyPair getKeyPair() {
    return this.keyPair;
  }

  @Override
  public boolean deleteKey() {
    try {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      keyStore.deleteEntry(this.alias);
      return true;
    } catch (NoSuchAlgorithmException
        | CertificateException
        | IOException
        | KeyStoreException ex) {
      // Each of the four caught exception types is logged with the alias, and the method then
      // returns false.
      DebugLog.logFormatted(
          "ECDSAAndroidKeyStore", ex, "Failed to delete key from keystore: %s", this.alias);
    }
    return false;
  }

  @Override
  public String getKeyAlias() {
    return this.alias;
  }
}
