/*
 * Encrypts and decrypts byte arrays with AES-GCM under one AES-256 key kept in the Android
 * Keystore under a fixed alias. The key is fetched or generated on first use through a
 * synchronized lazy property that both encrypt and decrypt read. initializeKey triggers that step
 * early. encrypt emits the 12-byte IV followed by ciphertext and tag, and decrypt expects exactly
 * that layout.
 */
package com.facebook.oxygen.services.storage.db

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.facebook.di.BindingIds
import com.facebook.injectlazy.InjectorProvider
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Cryptographic service for FastStorage operations. Provides AES-256-GCM encryption using Android
 * Keystore for secure key storage. Automatically handles IV generation.
 */
class StorageCrypto {

  private val secretKey: SecretKey by
      lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Below API 23 this throws IllegalStateException; Kotlin's lazy does not cache a thrown
        // exception, so the next access runs the initializer again.
        check(isKeystoreSupported()) { "Encryption not available - no secure key" }
        getOrCreateKey(ENCRYPTION_ALIAS)
      }

  fun isKeystoreSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

  /** Forces the secret key to be initialized. */
  fun initializeKey() {
    secretKey
  }

  /** Returns the IV followed by the ciphertext. */
  fun encrypt(data: ByteArray): ByteArray {
    val secretKey = this.secretKey

    val cipher = Cipher.getInstance(TRANSFORMATION)
    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
    // The provider generates the IV during init, so it is read back here and stored with the
    // output.
    val iv = cipher.iv

    if (iv == null || iv.size < IV_SIZE_BYTES) {
      throw IllegalStateException("IV is null or too short")
    }

    val encrypted =
        cipher.doFinal(data) ?: throw IllegalStateException("Encryption failed - encrypted data is null")
    // A 5-byte input yields 12 IV bytes, 5 ciphertext bytes and a 16-byte GCM tag: 33 bytes in
    // total.
    return iv + encrypted
  }

  fun decrypt(encryptedData: ByteArray): ByteArray {
    val secretKey = this.secretKey

    require(encryptedData.size > IV_SIZE_BYTES) {
      "Data too short to be valid encrypted data " +
          "(size: ${encryptedData.size}, minimum: ${IV_SIZE_BYTES + 1})"
    }

    // Splits by encrypt's fixed layout: a 33-byte input gives a 12-byte IV and 21 bytes of
    // ciphertext plus tag. doFinal checks the tag and throws if the data or key does not match.
    val iv = encryptedData.copyOfRange(0, IV_SIZE_BYTES)
    val ciphertext = encryptedData.copyOfRange(IV_SIZE_BYTES, encryptedData.size)

    val cipher = Cipher.getInstance(TRANSFORMATION)
    val gcmSpec = GCMParameterSpec(TAG_LENGTH_BITS, iv)
    cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)

    return cipher.doFinal(ciphertext)
        ?: throw IllegalStateException("Decryption failed - decrypted data is null")
  }

  companion object {
    /**
     * Changing this alias leaves data encrypted earlier undecryptable, since a fresh key would be
     * generated under the new name.
     */
    private const val ENCRYPTION_ALIAS = "fast_storage_encryption_key"
    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE_BYTES = 12
    private const val TAG_LENGTH_BITS = 128
    private const val KEY_SIZE = 256

    private fun getOrCreateKey(alias: String): SecretKey {
      try {
        val keyStore =
            KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }

        if (keyStore.containsAlias(alias)) {
          // An alias holding anything other than a secret key entry falls through to createKey,
          // which generates a new key under that alias.
          val entry = keyStore.getEntry(alias, null)
          (entry as? KeyStore.SecretKeyEntry)?.secretKey?.let { return it }
        }

        return createKey(alias)
      } catch (e: Exception) {
        val errorReporter: ErrorReporter = InjectorProvider.resolve(BindingIds.ERROR_REPORTER)
        // Errors are reported and rethrown so the lazy initializer fails; a failure inside
        // createKey is reported there and then again here.
        errorReporter.report("StorageCrypto_INIT_FAILED", e)
        throw e
      }
    }

    private fun createKey(alias: String): SecretKey {
      try {
        val keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER)
        val keySpec =
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_SIZE)
                .build()

        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
      } catch (e: Exception) {
        val errorReporter: ErrorReporter = InjectorProvider.resolve(BindingIds.ERROR_REPORTER)
        errorReporter.report("StorageCrypto_KEY_GENERATION_FAILED", e)
        throw e
      }
    }
  }
}
