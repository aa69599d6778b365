/*
 * Returns the raw QE config JSON string on each call, falling back to an empty JSON array's text;
 * nothing here parses it.
 */
package com.facebook.oxygen.services.fbns.filter

import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.qe.api.QeParamProvider

class JsonConfig {
  private val qeAccessor: QeParamProvider by Injectors.resolveLazy(BindingIds.QE)

  fun getConfigJson(): String =
      qeAccessor.getString(
          0,
          com.facebook.qe.params.QeParams.CONFIG_JSON,
          "[]")

  companion object
}
