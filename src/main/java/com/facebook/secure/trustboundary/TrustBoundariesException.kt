/*
 * An exception that names the rejected app identity; when per-boundary results are supplied, its
 * message lists each boundary's class name and failure reason.
 */
package com.facebook.secure.trustboundary

import com.facebook.secure.trustedapp.TrustedAppIdentity
import kotlin.reflect.KClass

class TrustBoundariesException(
    private val appIdentity: TrustedAppIdentity,
    message: String = "",
    private val trustBoundaryResults: Map<KClass<out TrustBoundary>, TrustBoundaryResult> =
        emptyMap()
) : Exception(message) {
    override val message: String?
        get() = if (trustBoundaryResults.isEmpty()) {
            // With no results, this falls back to the message passed to the constructor.
            super.message
        } else {
            buildString {
                append("App $appIdentity failed all TrustBoundary checks:\n")
                trustBoundaryResults.forEach { (boundary, result) ->
                    append("\tFailed ${boundary.simpleName} check: ${result.reason}\n")
                }
            }
        }
}
