/*
 * Produces a compact ES256 JWT from an EC key pair. The header and payload are base64url-encoded,
 * joined by a dot and signed with SHA256withECDSA, and the signature is appended in raw form. The
 * payload carries the issue time in seconds, a random nonce, the PEM public key base64url-encoded
 * and the caller's hex id.
 */
package com.facebook.rti.notifgateway.tokenbinding

import android.util.Base64
import com.facebook.common.uuid.UuidGenerator
import org.json.JSONObject
import java.security.KeyPair
import java.security.Signature
import java.security.interfaces.ECPublicKey

/**
 * JWT signing and public key encoding utilities
 */
object JwtSigner {
    fun createJwt(keyPair: KeyPair, pkHex: String): String {
        val ecPublicKey = keyPair.public as ECPublicKey
        val pemPublicKey = toPemPublicKey(ecPublicKey)
        val pkBase64 = base64UrlEncode(pemPublicKey.toByteArray(Charsets.UTF_8))

        val header = JSONObject().apply {
            put("alg", "ES256")
            put("typ", "JWT")
        }

        val payload = JSONObject().apply {
            put("iat", System.currentTimeMillis() / 1000)
            put("nonce", UuidGenerator.generate().toString())
            put("pk", pkBase64)
            put("pkHex", pkHex)
        }

        val headerB64 = base64UrlEncode(header.toString().toByteArray(Charsets.UTF_8))
        val payloadB64 = base64UrlEncode(payload.toString().toByteArray(Charsets.UTF_8))
        val signingInput = "$headerB64.$payloadB64"

        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(keyPair.private)
            update(signingInput.toByteArray(Charsets.UTF_8))
        }
        val derSignature = signature.sign()
        val rawSignature = derSignatureToRaw(derSignature)

        return "$signingInput.${base64UrlEncode(rawSignature)}"
    }

    private fun toPemPublicKey(key: ECPublicKey): String {
        // Base64.DEFAULT wraps lines and ends with a newline, which is why the footer follows
        // pub64 with no separator.
        val pub64 = Base64.encodeToString(key.encoded, Base64.DEFAULT)
        return "-----BEGIN PUBLIC KEY-----\n$pub64-----END PUBLIC KEY-----\n"
    }

    private fun base64UrlEncode(data: ByteArray): String {
        return Base64.encodeToString(
            data,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
        )
    }

    /**
     * Converts the DER SEQUENCE of two INTEGERs from Signature.sign into the 64-byte R then S
     * layout a JWS uses; a long-form sequence length is skipped by its count of length bytes.
     */
    private fun derSignatureToRaw(der: ByteArray): ByteArray {
        var offset = 0
        check(der[offset++] == 0x30.toByte()) { "Expected DER SEQUENCE" }

        val seqLen = der[offset++].toInt() and 0xFF
        if (seqLen and 0x80 != 0) offset += seqLen and 0x7F

        check(der[offset++] == 0x02.toByte()) { "Expected DER INTEGER for R" }
        val rLen = der[offset++].toInt() and 0xFF
        val r = der.copyOfRange(offset, offset + rLen)
        offset += rLen

        check(der[offset++] == 0x02.toByte()) { "Expected DER INTEGER for S" }
        val sLen = der[offset++].toInt() and 0xFF
        val s = der.copyOfRange(offset, offset + sLen)

        val raw = ByteArray(64)
        copyPadded(r, raw, 0)
        copyPadded(s, raw, 32)
        return raw
    }

    private fun copyPadded(src: ByteArray, dest: ByteArray, destOffset: Int) {
        // Right-aligns each integer in 32 bytes: a 33-byte value with a leading sign byte drops
        // its first byte, and a 31-byte value starts one byte in, leaving a zero at the front.
        val srcStart = if (src.size > 32) src.size - 32 else 0
        val destStart = destOffset + if (src.size < 32) 32 - src.size else 0
        System.arraycopy(src, srcStart, dest, destStart, minOf(src.size, 32))
    }
}
