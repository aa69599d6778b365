/*
 * Holds one expected SHA-256 certificate hash and a required flag, and compares and hashes
 * instances by the bytes of the hash.
 */
package com.facebook.secure.trustboundary

import android.util.Base64
import java.security.MessageDigest
import java.util.Arrays

class ExpectedAppCertificateHash(val sha256: ByteArray, val required: Boolean) {
  override fun toString(): String = "ExpectedAppCertificateHash(" +
      "sha256=${
        Base64.encodeToString(
            sha256,
            Base64.NO_WRAP or Base64.URL_SAFE
        )
      }, " +
      "required=$required)"

  override fun equals(other: Any?): Boolean {
    if (other !is ExpectedAppCertificateHash) return false

    // On arrays, `==` compares references, so MessageDigest.isEqual is used to compare the byte
    // contents.
    return MessageDigest.isEqual(sha256, other.sha256) && required == other.required
  }

  override fun hashCode(): Int =
      Arrays.hashCode(arrayOf(Arrays.hashCode(sha256), required))

  companion object
}
