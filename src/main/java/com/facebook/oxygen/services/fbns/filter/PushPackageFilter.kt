/*
 * Exposes push package filtering settings read from QE: switches, counts and JSON-array strings.
 * Each getter queries the provider on every read, and nothing is cached here. The allow and deny
 * checks both parse a stored JSON array of package names through one shared helper and look for an
 * exact match. Unlike PushPackageGate, no enabling switch is read before they answer.
 */
package com.facebook.oxygen.services.fbns.filter

import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.qe.api.QeParamProvider
import org.json.JSONArray
import org.json.JSONException

/** QE configuration for push package filtering. */
class PushPackageFilter {

  private val qeAccessor: QeParamProvider by Injectors.resolveLazy(BindingIds.QE)

  val isFilterEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.FILTER_ENABLED, false)

  val isStrictModeEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.STRICT_MODE_ENABLED, false)

  val batchSize: Int
    get() = qeAccessor.getInt(0, com.facebook.qe.params.QeParams.BATCH_SIZE, 20)

  val isRetryEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.RETRY_ENABLED, false)

  val isAnalyticsEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.ANALYTICS_ENABLED, false)

  val isVerboseLoggingEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.VERBOSE_LOGGING_ENABLED, false)

  val isCacheEnabled: Boolean
    get() = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.CACHE_ENABLED, false)

  val maxAttempts: Int
    get() = qeAccessor.getInt(0, com.facebook.qe.params.QeParams.MAX_ATTEMPTS, 0)

  val rawPackageConfig: String
    get() = qeAccessor.getString(0, com.facebook.qe.params.QeParams.PACKAGE_CONFIG, "[]")

  private val allowedPackages: String
    get() = qeAccessor.getString(0, com.facebook.qe.params.QeParams.ALLOWED_PACKAGES, "[]")

  private val blockedPackages: String
    get() = qeAccessor.getString(0, com.facebook.qe.params.QeParams.BLOCKED_PACKAGES, "[]")

  /** Allowlist semantics. */
  fun isPackageAllowed(packageName: String): Boolean =
      containsPackage(allowedPackages, packageName)

  /** Denylist semantics. */
  fun isPackageBlocked(packageName: String): Boolean =
      containsPackage(blockedPackages, packageName)

  /** True if the JSON array contains the package name; malformed JSON counts as no match. */
  private fun containsPackage(jsonString: String, packageName: String): Boolean =
      try {
        // An empty name returns false before any parsing, so it can never match. Otherwise each
        // index is compared exactly: ["com.a","com.b"] with "com.b" matches at index 1 and returns
        // true, while "com.B" does not.
        packageName.isNotEmpty() &&
            JSONArray(jsonString).let { array ->
              (0 until array.length()).any { i -> packageName == array.optString(i) }
            }
      } catch (e: JSONException) {
        // Text that is not a JSON array, such as "{}" or "", throws and counts as no match, so a
        // broken list neither allows nor blocks anything.
        false
      }

  companion object
}
