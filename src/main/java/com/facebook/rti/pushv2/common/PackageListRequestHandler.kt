/*
 * Serves the registered-packages query over the binder interface. Any other operation gets null,
 * and a null package list from the provider is sent as an empty list.
 */
package com.facebook.rti.pushv2.common

import android.os.Bundle
import com.facebook.rti.push.service.FbnsAidlStub
import com.facebook.rti.pushv2.service.PackageListProvider

/** Answers OP_GET_REGISTERED_PACKAGES with the registered packages under "package_names". */
class PackageListRequestHandler(private val source: PackageListProvider) : FbnsAidlStub.RequestHandler {
  override fun handle(operation: Int, data: Bundle): Bundle? {
    if (operation != FbnsAidlStub.OP_GET_REGISTERED_PACKAGES) return null
    val answer = Bundle()
    answer.putStringArrayList("package_names", ArrayList(source.packageNames.orEmpty()))
    return answer
  }
}
