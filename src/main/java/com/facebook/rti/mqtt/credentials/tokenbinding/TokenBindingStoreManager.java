/*
 * Chooses where token binding key pairs are kept and persists the parameters that describe the
 * current key. A key pair comes from the Android KeyStore: first by recovering one under the
 * optional stable alias, otherwise by generating one. When fallback is enabled, a KeyStore failure
 * or an unreadable key switches to a key pair kept in the keypair preference store. Parameters are
 * stored as a JSON array string under one key. They are written to the keypair store only when a
 * stable alias is set, and to the ids store whenever it is non-null. Reads prefer the keypair
 * store and copy ids-store data across.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TokenBindingStoreManager {

  private static final String TAG = "TokenBindingStoreManager";
  private final PreferenceStore keyPairPrefs;
  private final PreferenceStore idPrefs;
  private final boolean fallbackEnabled;
  /**
   * Null unless passed to the four-argument constructor; it controls key recovery and whether
   * params use the keypair store.
   */
  private final String stableAlias;

  public TokenBindingStoreManager(
      Context context, boolean fallbackEnabled, PreferenceStoreFactory preferenceStoreFactory) {
    this(context, fallbackEnabled, preferenceStoreFactory, null);
  }

  public TokenBindingStoreManager(
      Context context, boolean fallbackEnabled, PreferenceStoreFactory preferenceStoreFactory, @Nullable String stableAlias) {
    this.keyPairPrefs =
        preferenceStoreFactory.create(
            context, "rti.mqtt." + RtiPreferencesKeys.KEYPAIR.getKey());
    this.idPrefs =
        preferenceStoreFactory.create(
            context, "rti.mqtt." + RtiPreferencesKeys.IDS.getKey());
    this.fallbackEnabled = fallbackEnabled;
    this.stableAlias = stableAlias;
  }

  public TokenBindingKeyHolder getOrCreateKeyPair(String keyAlias, String keyParams)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
    // Try to recover an existing key pair stored under the stable alias.
    if (stableAlias != null) {
      try {
        AndroidKeyStoreKeyPair keyPairImpl = new AndroidKeyStoreKeyPair(stableAlias);
        PrivateKey privateKey = keyPairImpl.getKeyPair().getPrivate();
        PublicKey publicKey = keyPairImpl.getKeyPair().getPublic();
        if (privateKey != null && publicKey != null) {
          DebugLog.debug(TAG, "Recovered existing key from stable alias");
          return keyPairImpl;
        }

        // Null keys are thrown as an exception, so this case joins the lookup failures below and
        // falls through to generation.
        throw new SecurityException("Recovered key from stable alias has null private/public key.");
      } catch (Exception e) {
        DebugLog.debug(TAG, "No existing key at stable alias, creating new one", e);
      }
    }

    // Failed to recover a keypair. Generate and store a new one.
    try {
      AndroidKeyStoreKeyPair keyPairImpl;
      if (stableAlias != null) {
        keyPairImpl = new AndroidKeyStoreKeyPair(stableAlias, keyAlias, keyParams);
      } else {
        keyPairImpl = new AndroidKeyStoreKeyPair(keyAlias, keyParams);
      }

      // Fallback triggered if we're missing information from the android KeyStore.
      if (fallbackEnabled) {
        try {
          PrivateKey privateKey = keyPairImpl.getKeyPair().getPrivate();
          PublicKey publicKey = keyPairImpl.getKeyPair().getPublic();
          if (privateKey == null || publicKey == null) {
            throw new SecurityException("Private/public key read from android key store is null.");
          }
        } catch (Exception e) {
          // Wrapping every read failure in SecurityException lets the catch below route it to the
          // preferences fallback.
          throw new SecurityException("Could not read private/public key from android key store.", e);
        }
      }

      return keyPairImpl;
    } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
      NoSuchProviderException | ProviderException | SecurityException e
    ) {
      if (fallbackEnabled) {
        DebugLog.warn(
            TAG,
            "Error building KeyPair in Android KeyStore. Fallback to preferences storage",
            e);
        return getOrCreatePreferencesKeyPair(keyAlias);
      }

      DebugLog.warn(
          TAG, "Error building KeyPair in Android KeyStore. No fallback enabled", e);
      // ProviderException and SecurityException are unchecked, so rethrowing the caught exception
      // fits the declared checked exceptions.
      throw e;
    }
  }

  public TokenBindingKeyHolder getOrCreatePreferencesKeyPair(String keyAlias)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {

    // Try to recover the previously-computed keypair from Preferences.
    try {
      PreferencesKeyPair keyHolder = new PreferencesKeyPair(this.keyPairPrefs);
      // The stored pair is reused only when it and both of its keys are non-null; on reuse the
      // keyAlias argument is not used.
      if (keyHolder.getKeyPair() != null && keyHolder.getKeyPair().getPrivate() != null
          && keyHolder.getKeyPair().getPublic() != null) {
        DebugLog.debug(TAG, "Reusing existing preferences keypair");
        return keyHolder;
      }
    } catch (Exception e) {
      DebugLog.debug(TAG, "No existing preferences keypair to reuse", e);
    }

    // Else we couldn't recover a preferences keypair, generate and save a new one.
    return new PreferencesKeyPair(this.keyPairPrefs, keyAlias);
  }

  public TokenBindingKeyHolder loadKeyPair(String keyAlias)
      throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
          CertificateException, InvalidKeySpecException {
    // The literal alias "Preferences_KeyAlias" selects the preferences-backed pair; any other
    // alias is loaded from the Android KeyStore.
    if ("Preferences_KeyAlias".equals(keyAlias) && keyPairPrefs != null) {
      return new PreferencesKeyPair(keyPairPrefs);
    }
    return new AndroidKeyStoreKeyPair(keyAlias);
  }

  public TokenBindingStorageParams getStoredParams() {
    // With a stable alias the keypair store is read first; an empty or unparsable value falls
    // through to the ids store.
    if (stableAlias != null && keyPairPrefs != null) {
      String stringData = keyPairPrefs.getString("/settings/mqtt/id/token_binding_params", "");
      if (!TextUtils.isEmpty(stringData)) {
        TokenBindingStorageParams result = parseStoredParams(stringData);
        if (result != null) {
          return result;
        }
      }
    }
    if (idPrefs == null) {
      return null;
    }
    String storedData = idPrefs.getString("/settings/mqtt/id/token_binding_params", "");
    if (TextUtils.isEmpty(storedData)) {
      return null;
    }
    TokenBindingStorageParams oldParams = parseStoredParams(storedData);
    // Migration rewrites the params into both stores, so with a stable alias the next call is
    // answered by the keypair store. Without a stable alias, only the ids store is ever read.
    if (oldParams != null && stableAlias != null) {
      // migrate old params to new location if applicable
      DebugLog.debug(TAG, "Migrating token binding params from ids to keypair prefs");
      storeParams(oldParams);
    }
    return oldParams;
  }

  public TokenBindingStorageParams parseStoredParams(String serializedTokenBindingParams) {
    try {
      JSONArray jsonArray = new JSONArray(serializedTokenBindingParams);
      // Returns the first element that deserializes and skips the rest. For example, for an array
      // whose first object lacks "keyAlias", the second object is returned. An empty array yields
      // null.
      for (int i = 0; i < jsonArray.length(); i++) {
        TokenBindingStorageParams storedParams =
            TokenBindingStorageParams.fromJson(jsonArray.getJSONObject(i));
        if (storedParams != null) {
          return storedParams;
        }
      }
      return null;
    } catch (JSONException e) {
      DebugLog.error(TAG, "Unable to initialize token binding id, JSON parsing failed", e);
    }

    return null;
  }

  public void storeParams(TokenBindingStorageParams params) {
    // Each store call replaces the whole stored array with a one-element array holding only these
    // params.
    JSONArray array = new JSONArray();
    array.put(params.toJson());
    String paramsString = array.toString();
    if (stableAlias != null && keyPairPrefs != null) {
      keyPairPrefs.edit().putString("/settings/mqtt/id/token_binding_params", paramsString != null ? paramsString : "").commit();
    }
    if (idPrefs != null) {
      // The ids store is written regardless of the stable alias, which keeps the params readable
      // by an instance created without one.
      idPrefs.edit().putString("/settings/mqtt/id/token_binding_params", paramsString != null ? paramsString : "").commit();
    }
  }

  public boolean isFallbackEnabled() {
    return fallbackEnabled;
  }
}
