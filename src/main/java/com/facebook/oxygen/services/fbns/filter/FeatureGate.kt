/*
 * Exposes one QE boolean as a feature switch; each call queries the injected provider again, with
 * false as the fallback value.
 */
package com.facebook.oxygen.services.fbns.filter

import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.qe.api.QeParamProvider

/** Reads from QE whether the feature is enabled. */
class FeatureGate {

  private val qeAccessor: QeParamProvider by Injectors.resolveLazy(BindingIds.QE)

  fun isFeatureEnabled(): Boolean = qeAccessor.getBooleanForKey(0, com.facebook.qe.params.QeParams.FEATURE_ENABLED, false)

  companion object
}
