package com.facebook.secure.trustboundary

import kotlin.LazyThreadSafetyMode
import com.facebook.secure.config.providers.TrustConfigProvider

/**
 * This class builds a set of [TrustBoundary] objects, indicating which other apps your app
 * expects to run on. Add these proactively. For example, if you are expecting another app to be
 * running on devices where your app is installed and want to communicate with signature checks,
 * add the value to [trustedAppIdentities].
 *
 * If we get a fingerprint that is not on our [trustedAppIdentities] list, the built
 * [TrustBoundaries] throw a [TrustBoundariesException].
 */
class TrustBoundariesBuilder {
  /**
   * The set of expected application identities. If there is an app that fails the
   * [android.content.pm.PackageInfo.signingInfo] check, then you can enable the
   * [updateExpectedIdentities] flag.
   */
  private val trustedAppIdentities: MutableSet<ExpectedAppIdentity> = mutableSetOf()

  /**
   * Use the [FingerprintExpander] to alter the [trustedAppIdentities] as required.
   */
  private var updateExpectedIdentities: Boolean = false

  /**
   * The implementation for a [FingerprintExpander] to intercept the values of fingerprints @ runtime.
   */
  private val debugExpectedAppIdentityUpdater: FingerprintTransformer by lazy(LazyThreadSafetyMode.NONE) {
    // Created only on first use, which happens only when updates are enabled.
    FingerprintExpander()
  }

  /**
   * Aggregates a list of trusted applications' identities to the existing [trustedAppIdentities]. This is concatenative, not destructive.
   */
  fun addTrustedApps(
    vararg trustedAppIdentities: ExpectedAppIdentity
  ): TrustBoundariesBuilder {
    // The set drops identities equal by value to ones already added.
    trustedAppIdentities.forEach {
      this.trustedAppIdentities += it
    }
    return this
  }

  /**
   * Opts in to running the [debugExpectedAppIdentityUpdater] transformations on the expected
   * fingerprints.
   */
  fun enableExpectedIdentityUpdates(): TrustBoundariesBuilder {
    // There is no call to turn this back off.
    this.updateExpectedIdentities = true
    return this
  }

  /**
   * Builds a [TrustBoundaries] object from the trusted app identities added so far.
   */
  fun build(): TrustBoundaries {
    val boundaries = mutableListOf<TrustBoundary>()
    // With nothing added, no boundary is built, and verifyAppIdentity on the result always throws.
    if (trustedAppIdentities.isNotEmpty()) {
      // The configured transformer runs first. When updates are enabled, the expander then runs on
      // its output, so its variants also cover identities the transformer added.
      val expandedFingerprints = TrustConfigProvider.getInstance().fingerprintTransformer.expandFingerprints(trustedAppIdentities)
      val finalExpectedIdentities = if(this.updateExpectedIdentities) {
        debugExpectedAppIdentityUpdater.expandFingerprints(expandedFingerprints)
      } else {
        expandedFingerprints
      }

      boundaries += TrustedAppBoundary(trustedApps = finalExpectedIdentities)
    }

    return TrustBoundaries(boundaries)
  }

}
