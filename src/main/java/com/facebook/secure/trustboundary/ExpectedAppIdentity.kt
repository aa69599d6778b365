package com.facebook.secure.trustboundary

import android.util.Base64
import java.util.Arrays
import kotlin.LazyThreadSafetyMode

/**
 * A declaration of the identity expected for a specific app.
 */
class ExpectedAppIdentity {
    /**
     * The expected signing certificates of the app, in order, specified by their SHA-256
     * fingerprints.
     */
    val certificateHashes: List<ExpectedAppCertificateHash>
    /**
     * If non-null, an expected package name for the app
     */
    val packageName: String?

    /**
     * If non-null, then a list of DNS or HTTP domains expected from an Associated Domains
     * declaration for the app.
     */
    val domains: Set<String>?

    /**
     * If the package has trailing signing certificate(s) in addition to those expected, should
     * that be tolerated?
     *
     */
    val allowExtraTrailingSigningCerts: Boolean

    /**
     * The [ExpectedAppCertificateHash.sha256] hashes as URL-safe base64, as shown by [toString].
     */
    val certificateHashesBase64: List<String> by lazy(LazyThreadSafetyMode.NONE) {
        // Each 32-byte SHA-256 digest becomes 43 characters: no '=' padding, no line break, and
        // '-' and '_' in place of '+' and '/'. The value is built without locking, so concurrent
        // first reads may each compute it.
        this.certificateHashes.map {
            Base64.encodeToString(it.sha256, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }
    }
    constructor(
        certificateHashes: List<ExpectedAppCertificateHash>,
        packageName: String?,
        domains: Set<String>?,
        allowExtraTrailingSigningCerts: Boolean) {
      this.certificateHashes = certificateHashes
      this.packageName = packageName
      this.domains = domains
      this.allowExtraTrailingSigningCerts = allowExtraTrailingSigningCerts
    }

    override fun toString(): String = "ExpectedAppIdentity(" +
        "certificateHashes=${certificateHashesBase64}, packageName='${packageName}', " +
        "domains=${domains}, allowExtraTrailingSigningCerts=$allowExtraTrailingSigningCerts)"

    /**
     * Certificate hashes are compared in order and by content. Domains are compared as sets, so
     * their order is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ExpectedAppIdentity) return false

        return other.packageName == packageName &&
            other.domains == domains &&
            other.certificateHashes == certificateHashes &&
            other.allowExtraTrailingSigningCerts == allowExtraTrailingSigningCerts
    }

    /**
     * Uses the same four fields as equals, so equal identities hash alike.
     */
    override fun hashCode(): Int = Arrays.hashCode(
        arrayOf(packageName, domains, certificateHashes, allowExtraTrailingSigningCerts)
    )
}
