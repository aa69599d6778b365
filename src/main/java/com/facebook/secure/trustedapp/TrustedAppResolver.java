/*
 * Resolves the app behind the current binder transaction into a TrustedAppIdentity. The identity
 * is narrowed to the first package unless the config is extended.
 */
package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;


/** Finds out who is calling this app over binder. */
public final class TrustedAppResolver {
  private final Context context;

  private TrustedAppResolver(Context context) {
    this.context = context;
  }

  public static TrustedAppResolver get(Context context) {
    return new TrustedAppResolver(context);
  }

  /**
   * The identity of the app behind the current binder call. When it cannot be found, throws
   * SecurityException if required, else gives a result without identity.
   */
  public Result resolveCaller(TrustedAppConfig config, boolean required) {
    TrustedAppIdentity identity = TrustedAppIdentity.forUid(context, Binder.getCallingUid());
    // With the basic config, forUid has listed every package of the uid, so the identity is
    // rebuilt from the first package alone. A lookup failure at this step counts as an unknown
    // caller.
    if (identity != null && !config.allPackages) {
      try {
        identity = TrustedAppIdentity.forPackage(context, identity.getPackageName());
      } catch (PackageManager.NameNotFoundException e) {
        identity = null;
      }
    }
    if (identity == null && required) {
      throw new SecurityException("Unknown caller uid " + Binder.getCallingUid());
    }
    // When the caller is not required, a Result with a null identity comes back instead of an
    // exception, so callers must check getIdentity for null.
    return new Result(identity);
  }

  /** What resolveCaller found. */
  public static final class Result {
    private final TrustedAppIdentity identity;

    Result(TrustedAppIdentity identity) {
      this.identity = identity;
    }

    public TrustedAppIdentity getIdentity() {
      return identity;
    }
  }
}
