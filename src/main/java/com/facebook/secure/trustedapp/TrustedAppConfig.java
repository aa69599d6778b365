/*
 * Picks how much of the caller's identity TrustedAppResolver keeps. There are two shared
 * instances, which differ only in allPackages.
 */
package com.facebook.secure.trustedapp;

/**
 * How much of a caller's identity TrustedAppResolver gathers: basic resolves the first package of
 * the caller's user id, extended every package that shares it.
 */
public final class TrustedAppConfig {
  private static final TrustedAppConfig BASIC = new TrustedAppConfig(false);
  private static final TrustedAppConfig EXTENDED = new TrustedAppConfig(true);

  /**
   * Read by TrustedAppResolver: false makes it re-read the caller's first package on its own.
   */
  final boolean allPackages;

  private TrustedAppConfig(boolean allPackages) {
    this.allPackages = allPackages;
  }

  public static TrustedAppConfig basic() {
    return BASIC;
  }

  public static TrustedAppConfig extended() {
    return EXTENDED;
  }
}
