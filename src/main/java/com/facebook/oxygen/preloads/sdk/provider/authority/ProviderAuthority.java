/*
 * Derives a package's audit provider authority by appending ".provider.audit", so a package named
 * p is served at p.provider.audit.
 */
package com.facebook.oxygen.preloads.sdk.provider.authority;

/** Authority of the audit data provider a package serves. */
public final class ProviderAuthority {
  public static String getAuthority(String packageName) {
    return packageName + ".provider.audit";
  }

  private ProviderAuthority() {}
}
