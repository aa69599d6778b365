/*
 * Holds a prebuilt TrustedCallerInfo that names only the services package; the singleton set is
 * immutable, so this shared instance cannot gain package names.
 */
package com.facebook.oxygen.sdk.caller;

import com.facebook.oxygen.common.verification.caller.TrustedCallerInfo;
import com.facebook.oxygen.sdk.config.PackageNames;

import java.util.Collections;

/** Callers the app logs on its own behalf. */
public final class SignatureCallers {
  /** The services app itself, as the caller that applies its QE configuration. */
  public static final TrustedCallerInfo SERVICES_QE =
      new TrustedCallerInfo(Collections.singleton(PackageNames.SERVICES_PACKAGE));

  private SignatureCallers() {}
}
