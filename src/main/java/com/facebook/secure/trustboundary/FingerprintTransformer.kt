package com.facebook.secure.trustboundary

/**
 * Implementations of this interface can read the set of expected apps and modify them in order
 * to return a new set of expected applications to the trust boundary.
 *
 */
interface FingerprintTransformer {

  /**
   * By default the given set itself is returned, unchanged.
   */
  fun expandFingerprints(
    appFingerprints: Set<ExpectedAppIdentity>
  ): Set<ExpectedAppIdentity> = appFingerprints

}
