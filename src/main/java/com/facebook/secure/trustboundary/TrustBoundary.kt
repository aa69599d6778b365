package com.facebook.secure.trustboundary

import android.content.Context
import com.facebook.secure.trustedapp.TrustedAppIdentity

/**
 * An API for determining if an application package belongs on the other side of your app's
 * [TrustBoundaries], or not. This interface is an extension point to alter the definition of
 * "trust" as needed.
 *
 */
interface TrustBoundary {

  /**
   * Called twice per boundary when none trusts the app, so repeat calls should agree.
   */
  fun checkIdentity(
      applicationContext: Context,
      appIdentity: TrustedAppIdentity
  ): TrustBoundaryResult
}
