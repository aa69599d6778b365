package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.facebook.secure.logging.Logger;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;

import java.util.Set;

/**
 * Decides whether another app may use this one. Calls from this app's own user id are always
 * trusted; any other app must meet the checker's rule: hold a permission, be a named package, or
 * be signed with expected certificates.
 */
public abstract class TrustedAppChecker {

  /** Trusts apps that have been granted the given permission. */
  public static TrustedAppChecker forPermission(final String permission) {
    return new TrustedAppChecker() {
      @Override
      boolean meetsRule(TrustedAppIdentity identity, Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : identity.getPackageNames()) {
          if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
          }
        }
        return false;
      }

      @Override
      public String toString() {
        return "permission " + permission;
      }
    };
  }

  /** Trusts the app whose package name is appName. */
  public static TrustedAppChecker forApp(final String appName) {
    return new TrustedAppChecker() {
      @Override
      boolean meetsRule(TrustedAppIdentity identity, Context context) {
        return identity.getPackageNames().contains(appName);
      }

      @Override
      public String toString() {
        return "app " + appName;
      }
    };
  }

  /** Trusts apps all of whose signing certificates are among the given hashes. */
  public static TrustedAppChecker forSignatures(final Set<AppSignatureHash> signatures) {
    return new TrustedAppChecker() {
      @Override
      boolean meetsRule(TrustedAppIdentity identity, Context context) {
        return !identity.getSignatureHashes().isEmpty()
            && signatures.containsAll(identity.getSignatureHashes());
      }

      @Override
      public String toString() {
        return "signatures " + signatures;
      }
    };
  }

  abstract boolean meetsRule(TrustedAppIdentity identity, Context context);

  public boolean isTrusted(TrustedAppIdentity identity, Context context) {
    return identity.getPackageNames().contains(context.getPackageName())
        || meetsRule(identity, context);
  }

  /** Whether the app behind the current binder call is trusted. */
  public boolean isTrusted(Context context) {
    int uid = Binder.getCallingUid();
    if (uid == Process.myUid()) {
      return true;
    }
    TrustedAppIdentity identity = TrustedAppIdentity.forUid(context, uid);
    return identity != null && isTrusted(identity, context);
  }

  /** Throws SecurityException unless the app behind the current binder call is trusted. */
  public void enforce(Context context) {
    if (!isTrusted(context)) {
      throw new SecurityException(refusal());
    }
  }

  /** As enforce(Context), and writes the refusal to the logger first. */
  public void enforce(Context context, Logger logger) {
    if (!isTrusted(context)) {
      String message = refusal();
      logger.log(message);
      throw new SecurityException(message);
    }
  }

  private String refusal() {
    return "Caller uid " + Binder.getCallingUid() + " is not trusted (" + this + ")";
  }
}
