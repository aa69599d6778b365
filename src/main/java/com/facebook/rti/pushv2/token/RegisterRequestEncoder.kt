/*
 * Turns a token registration request into the JSON string that is sent to the gateway. The request
 * fields become compact JSON, which is encoded as UTF-8 and then Base64 without line breaks, so
 * the result fits inside one JSON string value. That value is wrapped in an outer envelope object.
 * The optional package key is never sent as given: only a SHA-256 hash of its hex-decoded bytes is
 * sent.
 */
package com.facebook.rti.pushv2.token

import android.util.Base64
import com.facebook.oxygen.common.util.hash.HashUtil
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingProvider
import com.facebook.rti.push.service.TokenRegRequest
import org.json.JSONObject
import java.math.BigInteger

class RegisterRequestEncoder(
    private val notifGatewayIdManager: TokenBindingProvider
) {
    fun encodeRegisterRequest(registerRequest: TokenRegRequest): String {
        val bytes = buildRequestJson(registerRequest).toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the Base64 text on one line, so the "k" value has no embedded newlines.
        return toEnvelope(Base64.encodeToString(bytes, Base64.NO_WRAP))
    }

    // Wraps the Base64 request payload in the gateway envelope.
    private fun toEnvelope(encoded: String): String {
        val jsonObject = JSONObject().apply {
            put("k", encoded)
            put("v", 0)
            put("t", "fbns-b64")
            put("dgw", 1)
        }
        return jsonObject.toString()
    }

    private fun buildRequestJson(registerRequest: TokenRegRequest): String {
        val appId = notifGatewayIdManager.getAppId()
        val jsonObject = JSONObject().apply {
            put("pn", registerRequest.packageName)
            val packageKey = registerRequest.packageKey
            // Null optional fields are left out of the object entirely rather than written as JSON
            // null.
            if (packageKey != null) {
                put("pk", sha256Key(packageKey))
            }
            // The app id is stored under "ai" as a JSON number, converted with toLong.
            put("ai", appId.toLong())
            val packageToken = registerRequest.packageToken
            if (packageToken != null) {
                put("pkt", packageToken)
            }
            val packageKeyCollectionToken = registerRequest.packageKeyCollectionToken
            if (packageKeyCollectionToken != null) {
                put("pkct", packageKeyCollectionToken)
            }
        }
        return jsonObject.toString()
    }

    // Hashes the bytes of the hex-encoded key with SHA-256.
    private fun sha256Key(key: String): String {
        // BigInteger gives minimal two's-complement bytes. For example, "ff" yields the two bytes
        // 00 ff, and leading zero bytes in the hex are dropped. Text that is not hex throws
        // NumberFormatException.
        return HashUtil.makeSHA256Hash(BigInteger(key, 16).toByteArray())
    }
}
