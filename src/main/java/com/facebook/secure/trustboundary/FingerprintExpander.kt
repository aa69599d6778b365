package com.facebook.secure.trustboundary

import android.util.Base64
import com.facebook.secure.trustedapp.signatures.AppSignatureHash
import com.facebook.secure.trustedapp.signing.AppSignatureHashVariants

/**
 * Expands every expected certificate hash into the variant hashes provided by
 * [AppSignatureHashVariants]. Each variant becomes an extra expected identity with the same
 * package name, domains and trailing certificate setting; the original identities are kept.
 */
class FingerprintExpander : FingerprintTransformer {

  /**
   * An identity with no certificate hashes adds nothing. Each variant yields an identity holding
   * only that one hash, marked required, even when the source listed several. For example, two
   * hashes with three variants each give six new identities.
   */
  override fun expandFingerprints(
    appFingerprints: Set<ExpectedAppIdentity>
  ): Set<ExpectedAppIdentity> {

    val modifiedApps = appFingerprints
        .map { expectedAppIdentity ->
          // Encode each hash as base64 and expand it into its variant hashes
          val modifiedSignatures =
              expectedAppIdentity
                  .certificateHashes.map { expectedAppCertificateHash ->
                    AppSignatureHashVariants.expand(
                        AppSignatureHash(
                          Base64.encodeToString(
                            expectedAppCertificateHash.sha256,
                            Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE
                          )
                        )
                    )
                  }

          // Build one expected identity per variant hash, copying the other fields
          modifiedSignatures
              .map {
                it.map { signature ->
                  ExpectedAppIdentity(
                    listOf(
                        ExpectedAppCertificateHash(
                            signature.sha256Bytes,
                            required = true
                        )
                    ),
                    packageName = expectedAppIdentity.packageName,
                    domains = expectedAppIdentity.domains,
                    allowExtraTrailingSigningCerts =
                        expectedAppIdentity.allowExtraTrailingSigningCerts
                  )
            } }.flatten()
        }.flatten().toSet()

    // The originals are kept alongside the variants, and identities equal by value collapse into
    // one set entry.
    return modifiedApps.plus(appFingerprints)
  }

}
