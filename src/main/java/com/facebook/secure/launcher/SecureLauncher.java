/*
 * Keeps no state of its own: resolveDomain() forwards the verifier and domain to
 * SecureIpcManager.getLauncher(), so both lookups return equivalent launchers.
 */
package com.facebook.secure.launcher;

import com.facebook.secure.trustedapp.TrustedAppChecker;

/** The launcher lookup some callers use; it hands out SecureIpcManager's launchers. */
public final class SecureLauncher {
  private static final SecureLauncher INSTANCE = new SecureLauncher();

  private SecureLauncher() {}

  public static SecureLauncher getInstance() {
    return INSTANCE;
  }

  /** The launcher for apps the verifier trusts, tagged with the trust domain. */
  public ScopedIntentLauncher resolveDomain(TrustedAppChecker verifier, String domain) {
    return SecureIpcManager.getInstance().getLauncher(verifier, domain);
  }
}
