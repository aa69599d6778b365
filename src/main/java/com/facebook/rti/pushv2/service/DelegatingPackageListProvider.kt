/*
 * Exposes the delegate's registered package list, read anew on each access.
 */
package com.facebook.rti.pushv2.service

  class DelegatingPackageListProvider internal constructor(private val delegate: FbnsServiceDelegateV2) : PackageListProvider {
    override val packageNames: List<String>? get() = delegate.getRegisteredPackages()
}
