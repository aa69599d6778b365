/*
 * Re-exports the services package name under the name used when checking which package the
 * services app runs as.
 */
package com.facebook.oxygen.sdk.constants;

import com.facebook.oxygen.sdk.config.PackageNames;

public final class PackageConstants {
  /** The package the services app is expected to run as. */
  public static final String EXPECTED_SERVICES_PACKAGE = PackageNames.SERVICES_PACKAGE;

  private PackageConstants() {}
}
