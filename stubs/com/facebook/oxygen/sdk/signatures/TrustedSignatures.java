// Stand-in for the maker's release signing certificates (the trusted set SignatureSelector picks on
// non-debug builds). The checkout holds no release certificate, so each entry is an empty
// certificate that no installed package carries: release-mode signature checks fail closed.
package com.facebook.oxygen.sdk.signatures;

import android.content.pm.Signature;

public final class TrustedSignatures {
  public static final Signature certificateOne = new Signature(new byte[0]);
  public static final Signature certificateTwo = new Signature(new byte[0]);
  public static final Signature certificateThree = new Signature(new byte[0]);

  private TrustedSignatures() {}
}
