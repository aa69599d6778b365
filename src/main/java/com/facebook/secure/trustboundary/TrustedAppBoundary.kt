package com.facebook.secure.trustboundary

import android.content.Context
import com.facebook.secure.trustedapp.TrustedAppIdentity
import java.security.MessageDigest

/**
 * This [TrustBoundary] implementation checks the app identity against a static or compile time
 * configurable set of apps which your app trusts.
 *
 * This will get pushed into [TrustBoundaries]. For a different implementation - please override
 * [TrustBoundary] to provide your own logic and push that into your [TrustBoundaries] as well.
 *
 * In order to determine the fingerprints of your signed APKs, run the following command:
 *
 * Get the SHA-256 fingerprints:
 * ```
 * keytool -printcert -jarfile 'path/to/your/apk' | grep SHA256 | sed 's/[:| ]//g; s/SHA256//'
 * ```
 *
 * - Prints certificate info from the APK
 * - Filters for SHA-256 hash lines
 * - Removes spaces and colons between hash digits
 * - Strips the literal text "SHA256" prefix
 */
class TrustedAppBoundary(
    private val trustedApps: Set<ExpectedAppIdentity>
) : TrustBoundary {

  override fun checkIdentity(
      applicationContext: Context,
      appIdentity: TrustedAppIdentity
  ): TrustBoundaryResult {

    // Takes the first entry, in set iteration order, that matches package name, domains and
    // certificate hashes. The reason text names that entry.
    val matchingApp =
        trustedApps.find {
          // A null expected package name accepts any app. Otherwise it must be one of the
          // identity's package names.
          val packageNameIsMatch = it.packageName?.let {
                packageName ->
            appIdentity.packageNames.contains(packageName)
          } != false
          if (!packageNameIsMatch) {
            return@find false
          }
          // Likewise, null domains accept any domain. Otherwise the identity's domain must be in
          // the set.
          val domainHasMatches =
              it.domains?.contains(appIdentity.domain) != false
          if (!domainHasMatches) {
            return@find false
          }

          val expectedHashes = it.certificateHashes
          val actualHashes = appIdentity.signatureHashes
          // Hashes are compared position by position; the match starts out true and each
          // compared pair must agree.
          var hashesMatch = true
          when {
            // With equal sizes, every hash must match at the same index, so order matters. When
            // both lists are empty the loop never runs, and the entry matches on package name and
            // domains alone.
            expectedHashes.size == actualHashes.size -> {
              for (index in expectedHashes.indices) {
                val expectedSha256 = expectedHashes[index].sha256
                val actualSha256 = actualHashes[index].sha256Bytes
                hashesMatch = hashesMatch && MessageDigest.isEqual(expectedSha256, actualSha256)
                if (!hashesMatch) break
              }
              hashesMatch
            }
            expectedHashes.size >= actualHashes.size -> {
              for (index in actualHashes.indices) {
                val expectedSha256 = expectedHashes[index].sha256
                val actualSha256 = actualHashes[index].sha256Bytes
                hashesMatch = hashesMatch && MessageDigest.isEqual(expectedSha256, actualSha256)
                if (!hashesMatch) break
              }
              hashesMatch &&
                  expectedHashes.drop(actualHashes.size).all { hash -> !hash.required }
            }
            else -> {
              for (index in expectedHashes.indices) {
                val expectedSha256 = expectedHashes[index].sha256
                val actualSha256 = actualHashes[index].sha256Bytes
                hashesMatch = hashesMatch && MessageDigest.isEqual(expectedSha256, actualSha256)
                if (!hashesMatch) break
              }
              hashesMatch && it.allowExtraTrailingSigningCerts
            }
          }
        }

    return if (matchingApp != null) {
      TrustBoundaryResult(
        isTrusted = true,
        reason = "Matches expected app fingerprint $matchingApp",
      )
    } else {
      TrustBoundaryResult(
        isTrusted = false,
        reason = "Does not match any expected app fingerprint in $trustedApps",
      )
    }
  }

}
