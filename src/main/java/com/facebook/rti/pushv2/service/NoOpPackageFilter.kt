/*
 * Package filter whose checks report every package as neither allowed nor blocked.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.util.PackageFilter

class NoOpPackageFilter internal constructor() : PackageFilter {
    override fun isPackageAllowed(packageName: String): Boolean = false
    override fun isPackageBlocked(packageName: String): Boolean = false
}
