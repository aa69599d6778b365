/*
 * Holds the single string from which PackageNames derives the services package name.
 */
package com.facebook.oxygen.sdk.signature;

/** Prefix of the services app's provider authorities (its package name). */
public final class Signatures {
  public static final String PREFIX = "com.facebook.services";

  private Signatures() {}
}
