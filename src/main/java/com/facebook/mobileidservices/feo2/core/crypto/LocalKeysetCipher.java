/*
 * AEAD cipher backed by a Tink AES-256-GCM keyset kept in SharedPreferences. The keyset is stored
 * in the file "local_crypto_<name>_keyset" under the entry name and is normally wrapped by an
 * Android Keystore master key. Setup never throws: every failure is logged and leaves aead null,
 * and encrypt then raises FeO2Exception.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class LocalKeysetCipher implements AeadCipher {

  private final String keysetName;
  private final com.google.crypto.tink.Aead aead;

  public LocalKeysetCipher(
          final Context context,
          final FeO2Logger logger,
          final String name) {
    final String prefsName = "local_crypto_" + name + "_keyset";
    final String masterKeyUri = "android-keystore://local_crypto_" + name + "_master";

    try {
      // Registration must happen before any Tink AEAD keyset can be built. A failure here is only
      // logged, and the later build reports its own error.
      com.google.crypto.tink.aead.AeadConfig.register();
    } catch (GeneralSecurityException e) {
      logger.logError("TinkLocalCrypto", "Tink register error", e);
    }

    aead = createAead(context, logger, name, prefsName, masterKeyUri, true, true);
    keysetName = name;
  }

  @Override
  public byte[] encrypt(final byte[] plainText, final byte[] associatedData) throws FeO2Exception {
    try {
      if (aead == null) {
        throw new GeneralSecurityException("Local cipher unavailable");
      }
      // Tink AES-GCM draws a fresh random IV per call, so encrypting the same plaintext twice
      // gives different ciphertexts.
      return aead.encrypt(plainText, associatedData);
    } catch (GeneralSecurityException e) {
      throw new FeO2Exception("Local encryption failed (name: " + keysetName + ")", e);
    }
  }

  @Override
  public byte[] decrypt(byte[] keyData, byte[] cipherText) throws FeO2Exception {
    try {
      // Arguments reach Tink in order, so the first is treated as the ciphertext and the second as
      // associated data, matching encrypt's (plaintext, associatedData) order.
      return aead != null
          ? aead.decrypt(keyData, cipherText)
          : keyData;
    } catch (GeneralSecurityException e) {
      throw new FeO2Exception("Local decryption failed (name: " + keysetName + ")", e);
    }
  }

  @SuppressLint("SharedPreferencesUse")
  private static com.google.crypto.tink.Aead createAead(
          final Context context,
          final FeO2Logger logger,
          final String keysetName,
          final String prefsName,
          final String masterKeyUri,
          final boolean useAndroidKeystore,
          final boolean retryIfInvalidKey) {
    final com.google.crypto.tink.integration.android.AndroidKeysetManager.Builder builder =
        new com.google.crypto.tink.integration.android.AndroidKeysetManager.Builder()
            .withKeyTemplate(com.google.crypto.tink.aead.AesGcmKeyManager.aes256GcmTemplate());

    // Without a master key URI, the keyset is read and written in the preferences unwrapped.
    if (useAndroidKeystore) {
      builder.withMasterKeyUri(masterKeyUri);
    }

    try {
      // AndroidKeysetManager loads the stored keyset, or generates one from the AES-256-GCM
      // template when none is stored.
      return builder.withSharedPref(context, keysetName, prefsName).build().getKeysetHandle()
              .getPrimitive(com.google.crypto.tink.Aead.class);
    } catch (IOException e) {
      logger.logError("TinkLocalCrypto", "Shared prefs error", e);
    } catch (KeyStoreException e) {
      logger.logError("TinkLocalCrypto",
              "Can't use Android keystore - retrying without it", e);
      return createAead(
              context, logger, keysetName, prefsName, masterKeyUri, false, retryIfInvalidKey);
    } catch (InvalidKeyException e) {
      if (retryIfInvalidKey) {
        logger.logError("TinkLocalCrypto",
                "Invalid key in shared prefs - clearing and retrying", e);
        // Removing the stored keyset makes the retry generate a new key. Data encrypted under the
        // old key can then no longer be decrypted. Passing false below limits this to one
        // clearing.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(keysetName).apply();

        return createAead(
                context, logger, keysetName, prefsName, masterKeyUri, useAndroidKeystore, false);
      } else {
        logger.logError("TinkLocalCrypto", "Master key error", e);
      }
    } catch (GeneralSecurityException e) {
      logger.logError("TinkLocalCrypto", "General init error", e);
    }

    return null;
  }
}
