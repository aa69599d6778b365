/*
 * configure adds the three package names from SdkSignatures to a TrustedAppChecker session; the
 * class holds no state, so each call adds all three to the session it is given.
 */
package com.facebook.oxygen.common.helium.verifier;

import com.facebook.oxygen.sdk.signatures.SdkSignatures;
import com.facebook.secure.trustedapp.TrustedAppChecker;

/** The callers a helium trampoline serves: this app and the first-party apps. */
public final class TrampolineVerifier {

  private TrampolineVerifier() {}

  public static void configure(TrustedAppChecker.Session session) {
    session.trust(TrustedAppChecker.forApp(SdkSignatures.FIRST_PACKAGE_NAME));
    session.trust(TrustedAppChecker.forApp(SdkSignatures.SECOND_PACKAGE_NAME));
    session.trust(TrustedAppChecker.forApp(SdkSignatures.THIRD_PACKAGE_NAME));
  }
}
