/*
 * Re-exports the app manager package name from AppManagerPackage, so this class and AppSignatures
 * share one value.
 */
package com.facebook.oxygen.sdk.signatures;

import com.facebook.oxygen.sdk.constants.AppManagerPackage;

public final class SignatureConstants {
  public static final String APP_MANAGER_PACKAGE_NAME = AppManagerPackage.PACKAGE_NAME;

  private SignatureConstants() {}
}
