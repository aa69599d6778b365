/*
 * Builds a CoreTokenBindingIdManager over a TokenBindingStoreManager and a preference store, and
 * keeps a per-install device id in those preferences. If construction fails, the exception is kept
 * in initException, isAvailable turns false, and each getter falls back to an empty string, zero,
 * null or an empty array. The key pair is exposed only when the core id is an EcdsaTokenBindingId.
 */
package com.facebook.rti.notifgateway.tokenbinding

import android.content.Context
import com.facebook.common.uuid.UuidGenerator
import com.facebook.debug.logging.DebugLog
import com.facebook.rti.common.preferences.interfaces.PreferenceStore
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys
import com.facebook.rti.mqtt.credentials.tokenbinding.CoreTokenBindingIdManager
import com.facebook.rti.mqtt.credentials.tokenbinding.EcdsaTokenBindingId
import com.facebook.rti.mqtt.credentials.tokenbinding.TokenBindingStoreManager
import java.io.IOException
import java.security.KeyPair

/**
 * Wraps the core token binding id manager to additionally expose the underlying KeyPair
 * for JWT signing when using native auth.
 */
class TokenBindingIdManager
    constructor(
        context: Context,
        fallbackEnabled: Boolean,
        preferencesManagerProvider: PreferenceStoreFactory,
        useEcdsaKey: Boolean = false,
    ) : TokenBindingProvider {
        private var bindingManager: CoreTokenBindingIdManager? = null
        private var deviceId: String? = null
        override var initException: Exception? = null
            private set

        init {
            // Dedicated key alias when the ECDSA key is requested.
            val alias = if (useEcdsaKey) "ngw_ecdsa_token_binding_key" else null

            val storeManager =
                TokenBindingStoreManager(context, fallbackEnabled, preferencesManagerProvider, alias)

            try {
                val prefs = preferencesManagerProvider.create(context, "rti.mqtt.${RtiPreferencesKeys.IDS.key}")
                bindingManager = CoreTokenBindingIdManager(storeManager, prefs)

                deviceId = loadOrCreateDeviceId(prefs)
            } catch (e: Exception) {
                // Reset here as well because the device id load can fail after the core manager
                // was built; this way isAvailable reports false whenever init threw.
                bindingManager = null
                initException = e
                DebugLog.logCritical("NGWTokenBindingIdManager", "Failed to init secure auth authenticator. FBNS should not start.", e)
            }
        }

        // Null for non-ECDSA ids or when init failed, which makes JWT auth send no token.
        override fun getKeyPair(): KeyPair? = (bindingManager?.tokenBindingId as? EcdsaTokenBindingId)?.keyPair

        private fun loadOrCreateDeviceId(prefs: PreferenceStore): String {
            // Missing, null and empty values all count as absent; the new UUID is written back so
            // later runs reuse the same id.
            val existing = prefs.getString(DGW_DEVICE_ID_PREF_KEY, "")
            if (!existing.isNullOrEmpty()) {
                return existing
            }
            val newId = UuidGenerator.generate().toString()
            prefs.edit().putString(DGW_DEVICE_ID_PREF_KEY, newId)?.apply()
            return newId
        }

        // Pass-through methods
        override fun getAppId(): String = "YOUR_APP_ID"

        override fun getProductName(): String = "NGW"

        // Empty when init failed before or during the device id load.
        override fun getDeviceId(): String = deviceId ?: ""

        override fun getTokenBindingId(): String = bindingManager?.tokenBindingId?.exposedId ?: ""

        override fun getKeyParameters(): String = bindingManager?.tokenBindingId?.keyParameters?.toString() ?: ""

        override fun getTimestamp(): Long = bindingManager?.tokenBindingId?.timestamp ?: 0

        @Throws(IOException::class)
        override fun getTokenBindingForEkm(ekm: ByteArray): ByteArray = bindingManager?.getTokenBindingForEkm(ekm) ?: ByteArray(0)

        override val isAvailable: Boolean
            get() = bindingManager != null

        companion object {
            private const val DGW_DEVICE_ID_PREF_KEY = "dgw_device_id"
        }
    }
