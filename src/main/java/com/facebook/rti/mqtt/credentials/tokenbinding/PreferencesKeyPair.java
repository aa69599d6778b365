/*
 * Keeps an EC key pair in a PreferenceStore as hex strings under PRIVATE_KEY and PUBLIC_KEY,
 * holding the PKCS#8 private key and the X.509 public key encodings. One constructor generates a
 * fresh pair and writes it to the store. The other reads both entries back and rebuilds the pair,
 * so a pair generated earlier can be reloaded through the same store. With a null store,
 * generation still returns an in-memory pair, loading throws, and deleteKey returns false.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.mqtt.credentials.HexCodec;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PreferencesKeyPair implements TokenBindingKeyHolder {
  private final KeyPair keyPair;
  private final PreferenceStore preferences;

  public PreferencesKeyPair(PreferenceStore preferences, String keyId)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
    this.preferences = preferences;
    // keyId is passed through as the elliptic curve name for ECGenParameterSpec; it is not stored
    // as an alias.
    this.keyPair = generateKeyPair(keyId);
  }

  public PreferencesKeyPair(PreferenceStore preferences)
      throws NoSuchAlgorithmException, UnrecoverableKeyException, InvalidKeySpecException {
    this.preferences = preferences;
    this.keyPair = loadKeyPair();
  }

  @Override
  public KeyPair getKeyPair() {
    return this.keyPair;
  }

  @Override
  public boolean deleteKey() {
    // Without a store there are no entries to remove.
    if (this.preferences == null) {
      return false;
    }
    // clear the stored private and public key values
    this.preferences.edit().remove("PRIVATE_KEY").remove("PUBLIC_KEY").commit();
    return true;
  }

  @Override
  public String getKeyAlias() {
    // The alias is fixed because each PreferenceStore holds one pair under fixed keys.
    return "Preferences_KeyAlias";
  }

  private KeyPair loadKeyPair()
      throws NoSuchAlgorithmException, UnrecoverableKeyException, InvalidKeySpecException {

    String privateKeyHex = "";
    String publicKeyHex = "";
    // A null store leaves both strings empty, which leads to the UnrecoverableKeyException below.
    if (this.preferences != null) {
      privateKeyHex = this.preferences.getString("PRIVATE_KEY", "");
      publicKeyHex = this.preferences.getString("PUBLIC_KEY", "");
    }
    // Both entries must be present; a store holding only one of them is treated like an empty one.
    if (!TextUtils.isEmpty(privateKeyHex) && !TextUtils.isEmpty(publicKeyHex)) {
      // fromHex throws the unchecked IllegalArgumentException on an odd length or a non-hex
      // character, so that failure is not among the declared exceptions.
      byte[] privateKeyBytes = HexCodec.fromHex(privateKeyHex);
      byte[] publicKeyBytes = HexCodec.fromHex(publicKeyHex);

      KeyFactory keyFactory = KeyFactory.getInstance("EC");
      // The decoding formats match what getEncoded produced in generateKeyPair; bytes that do not
      // parse as these specs throw InvalidKeySpecException.
      PrivateKey privateKey =
          keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
      PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

      return new KeyPair(publicKey, privateKey);
    }
    DebugLog.e("ECDSAStringKeyStore", "Error loading key from empty values");
    throw new UnrecoverableKeyException("Error decoding KeyPair from empty values");
  }

  private KeyPair generateKeyPair(String ellipticCurve)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {

    KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC);
    if (kpg == null) {
      throw new NoSuchAlgorithmException(
          "Error creating KeyPairGenerator for KEY_ALGORITHM_EC");
    }

    // An unknown curve name throws InvalidAlgorithmParameterException here, before anything is
    // written to the store.
    kpg.initialize(new ECGenParameterSpec(ellipticCurve));
    KeyPair keyPair = kpg.generateKeyPair();

    // Hex encoding lets the binary key encodings be stored as preference strings.
    String privateKeyHex = HexCodec.toHex(keyPair.getPrivate().getEncoded());
    String publicKeyHex = HexCodec.toHex(keyPair.getPublic().getEncoded());

    // Without a store the pair is returned but not persisted, so the loading constructor cannot
    // recover it later.
    if (this.preferences != null) {
      this.preferences
          .edit()
          .putString("PRIVATE_KEY", privateKeyHex)
          .putString("PUBLIC_KEY", publicKeyHex)
          .commit();
    }

    return keyPair;
  }
}
