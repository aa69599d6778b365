/*
 * Derives all three package constants from Signatures.PREFIX, so the served, signed and verified
 * packages are the same value, and PackageConstants and SdkConstants follow it too.
 */
package com.facebook.oxygen.sdk.config;

import com.facebook.oxygen.sdk.signature.Signatures;

/** Package names the services app checks and serves under. */
public final class PackageNames {
  /** The services app's own package; its provider authorities start with it. */
  public static final String SERVICES_PACKAGE = Signatures.PREFIX;

  /** The package the trusted signatures are expected on. */
  public static final String SIGNED_PACKAGE = SERVICES_PACKAGE;

  /** The package whose installed signature is verified against the trusted set. */
  public static final String VERIFIED_PACKAGE = SERVICES_PACKAGE;

  private PackageNames() {}
}
