/*
 * Exposes the services package name as a field, taken from PackageNames so the two values cannot
 * drift apart.
 */
package com.facebook.oxygen.sdk.signatures;

import com.facebook.oxygen.sdk.config.PackageNames;

public final class SdkConstants {
  /** Package of the services app, whose audit provider authority derives from it. */
  public static final String servicesPackage = PackageNames.SERVICES_PACKAGE;

  private SdkConstants() {}
}
