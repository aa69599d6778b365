/*
 * The single source of the app manager's package name, which the first-party provider authorities
 * extend.
 */
package com.facebook.oxygen.sdk.constants;

public final class AppManagerPackage {
  /** Package of the preloaded app manager. */
  public static final String PACKAGE_NAME = "com.facebook.appmanager";

  private AppManagerPackage() {}
}
