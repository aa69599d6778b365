package com.facebook.secure.trustboundary

import android.content.Context
import com.facebook.secure.trustedapp.TrustedAppIdentity

/**
 * [TrustBoundaries] defines the set of apps that your app trusts. Any interaction with code that
 * may be part of another app is part of your "trust boundary".

 * This defines a set of interaction points which your app "trusts".

 *  In order to get started, you can do:

 *  ```
 * TrustBoundariesBuilder()
 *   .addTrustedApps(firstApp, secondApp)
 *   .build()
 * ```
 */
class TrustBoundaries(private val boundaries: List<TrustBoundary>) {

    /**
     * Is the `appIdentity` trusted by any [TrustBoundary] instance?
     *
     * @throws TrustBoundariesException If no [TrustBoundary] is defined or the app identity
     * isn't trusted by any [TrustBoundary]
     */
    @Throws(TrustBoundariesException::class)
    fun verifyAppIdentity(applicationContext: Context, appIdentity: TrustedAppIdentity) {
      // With no boundaries nothing can trust the app, so this throws rather than passing.
      if (boundaries.isEmpty()) {
        throw TrustBoundariesException(appIdentity, "No trust boundaries defined")
      }
      // Stops at the first boundary that trusts the app.
      if (boundaries.any { boundary: TrustBoundary ->
            boundary.checkIdentity(applicationContext, appIdentity).isTrusted
          }) {
        return
      }
      // Re-runs every check to collect the reasons. Results are keyed by class, so two boundaries
      // of the same class keep only the later result.
      val results = boundaries.associate { boundary: TrustBoundary ->
        boundary::class to boundary.checkIdentity(applicationContext, appIdentity)
      }

        throw TrustBoundariesException(
            appIdentity = appIdentity,
            trustBoundaryResults = results
        )
    }

}
