/*
 * Checks a package name against QE-held JSON allow and block lists, but only after a QE gate
 * switch reads true. The gate is read first on every call, and a list is fetched only when the
 * gate is on. With the gate off, both checks return false, so callers cannot tell "gate off" from
 * "not listed".
 */
package com.facebook.oxygen.services.fbns.filter

import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.qe.api.QeParamProvider
import org.json.JSONArray
import org.json.JSONException

/** Checks package names against QE-configured allow and block lists behind a QE gate. */
class PushPackageGate {

  private val qeAccessor: QeParamProvider by Injectors.resolveLazy(BindingIds.QE)

  fun isPackageAllowed(packageName: String): Boolean {
    if (!isGateEnabled()) return false
    return containsPackage(getAllowedPackages(), packageName)
  }

  fun isPackageBlocked(packageName: String): Boolean {
    if (!isGateEnabled()) return false
    return containsPackage(getBlockedPackages(), packageName)
  }

  private fun containsPackage(jsonString: String, packageName: String): Boolean =
      try {
        // Matching works as in PushPackageFilter: an empty name and malformed JSON both yield
        // false, and matches are exact string comparisons.
        packageName.isNotEmpty() &&
            JSONArray(jsonString).let { array ->
              (0 until array.length()).any { i -> packageName == array.optString(i) }
            }
      } catch (e: JSONException) {
        false
      }

  private fun isGateEnabled(): Boolean =
      qeAccessor.getBoolean(
          0,
          0,
          com.facebook.qe.params.QeParams.PACKAGE_GATE_ENABLED,
          false)
  private fun getAllowedPackages(): String =
      qeAccessor.getString(
          0,
          com.facebook.qe.params.QeParams.GATE_ALLOWED_PACKAGES,
          "[]")
  private fun getBlockedPackages(): String =
      qeAccessor.getString(
          0,
          com.facebook.qe.params.QeParams.GATE_BLOCKED_PACKAGES,
          "[]")
}
