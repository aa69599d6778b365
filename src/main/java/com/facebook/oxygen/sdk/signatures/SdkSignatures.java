/*
 * Holds three first-party package names as plain string constants; no certificate data is kept
 * here.
 */
package com.facebook.oxygen.sdk.signatures;

/** The first-party apps recognised by package name. */
public final class SdkSignatures {
  public static final String FIRST_PACKAGE_NAME = "com.facebook.katana";
  public static final String SECOND_PACKAGE_NAME = "com.facebook.orca";
  public static final String THIRD_PACKAGE_NAME = "com.instagram.android";

  private SdkSignatures() {}
}
