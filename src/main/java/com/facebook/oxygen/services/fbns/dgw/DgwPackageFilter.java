/*
 * Adapts the delegate's push package filter to the PackageChecker interface, answering both the
 * allowed and the blocked checks by forwarding the package name unchanged.
 */
package com.facebook.oxygen.services.fbns.dgw;

import com.facebook.rti.common.util.PackageChecker;

/** Forwards package checks to the delegate's push package filter. */
class DgwPackageFilter implements PackageChecker {
    final PreloadedFbnsServiceDelegateV2 delegate;

    DgwPackageFilter(PreloadedFbnsServiceDelegateV2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isPackageAllowed(String packageName) {
        // The filter is fetched through the delegate's provider on every call rather than held by
        // this class.
        return delegate.pushPackageFilter.get().isPackageAllowed(packageName);
    }

    @Override
    public boolean isPackageBlocked(String packageName) {
        return delegate.pushPackageFilter.get().isPackageBlocked(packageName);
    }
}
