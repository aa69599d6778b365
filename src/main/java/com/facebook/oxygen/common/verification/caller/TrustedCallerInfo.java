/*
 * Holds the package names of a verified caller; the set is stored as given, so later changes made
 * by its owner show through.
 */
package com.facebook.oxygen.common.verification.caller;

import java.util.Set;

/** A caller whose identity has been verified: the packages its uid or signature stands for. */
public class TrustedCallerInfo {
  public final Set<String> packageNames;

  public TrustedCallerInfo(Set<String> packageNames) {
    this.packageNames = packageNames;
  }
}
