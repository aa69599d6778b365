/*
 * Reads the maximum retry count from QE on each call, with 10 as the fallback value.
 */
package com.facebook.oxygen.services.fbns.filter

import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.qe.api.QeParamProvider

class RetryConfig {
  private val qeAccessor: QeParamProvider by Injectors.resolveLazy(BindingIds.QE)

  fun getMaxRetries(): Int =
      qeAccessor.getInt(
          0,
          com.facebook.qe.params.QeParams.MAX_RETRIES,
          10)

  companion object
}
