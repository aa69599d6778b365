/*
 * Two independent yes-or-no queries on a package name, one for each list.
 */
package com.facebook.rti.common.util;

/** Allow and block lists of packages for push delivery. */
public interface PackageChecker {
  boolean isPackageAllowed(String packageName);

  boolean isPackageBlocked(String packageName);
}
