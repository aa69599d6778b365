/*
 * Supplies a possibly-null list of package names.
 */
package com.facebook.rti.pushv2.service

interface PackageListProvider {
    val packageNames: List<String>?
}
