package com.facebook.secure.trustboundary

/**
 * A trivial result object indicating if the trust boundary check passed, with some information
 * about why it failed for debugging.
 */
class TrustBoundaryResult(
    val isTrusted: Boolean,
    val reason: String,
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TrustBoundaryResult) return false

    if (isTrusted != other.isTrusted) return false
    if (reason != other.reason) return false

    return true
  }

  /**
   * A Boolean hashes to 1231 or 1237, so a trusted result hashes to 31 * 1231 = 38161 plus the
   * reason's hash.
   */
  override fun hashCode(): Int {
    var result = isTrusted.hashCode()
    result = 31 * result + reason.hashCode()
    return result
  }

  override fun toString(): String {
    return "TrustBoundaryResult(isTrusted=$isTrusted, reason=$reason)"
  }
}
