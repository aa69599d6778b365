package com.facebook.rti.notifgateway.tokenbinding

import java.io.IOException
import java.security.KeyPair

/**
 * Abstraction for token binding requests for the native NGW stack.
 *
 * Allows exposing the underlying TokenBindingIdManager as well as relevant device identifiers
 * (deviceId, appId, productName).
 */
interface TokenBindingProvider {
    /**
     * Null when no usable key exists. JwtAuthCredentialProvider then sends no token.
     */
    fun getKeyPair(): KeyPair?

    @Throws(IOException::class)
    fun getTokenBindingForEkm(ekm: ByteArray): ByteArray

    fun getAppId(): String

    fun getProductName(): String

    fun getDeviceId(): String

    fun getTokenBindingId(): String

    fun getKeyParameters(): String

    fun getTimestamp(): Long

    /**
     * False when the backing token binding manager could not be created.
     */
    val isAvailable: Boolean

    val initException: Exception?
}
