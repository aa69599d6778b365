// Stand-in for the maker's app manager signing certificates (old, new, update-only keys). The
// checkout holds none, so each entry is an empty certificate that no installed package carries:
// an installed app manager is classified APP_MANAGER_UNKNOWN_SIGN.
package com.facebook.oxygen.sdk.constants;

import android.content.pm.Signature;

public final class AppManagerSignatures {
  public static final Signature OLD_SIGNATURE = new Signature(new byte[0]);
  public static final Signature NEW_SIGNATURE = new Signature(new byte[0]);
  public static final Signature UPDATE_ONLY_SIGNATURE = new Signature(new byte[0]);

  private AppManagerSignatures() {}
}
