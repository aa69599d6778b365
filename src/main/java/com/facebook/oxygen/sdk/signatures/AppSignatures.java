/*
 * Aliases the app manager package name, taken through SignatureConstants, under the preload app's
 * name.
 */
package com.facebook.oxygen.sdk.signatures;

public final class AppSignatures {
  /** Package of the app manager (the "oxygen" preload app). */
  public static final String OXYGEN_PACKAGE_NAME = SignatureConstants.APP_MANAGER_PACKAGE_NAME;

  private AppSignatures() {}
}
