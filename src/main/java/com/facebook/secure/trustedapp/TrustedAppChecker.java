/*
 * Decides whether the app behind a binder call may use this one. The factory methods build
 * checkers whose meetsRule tests a TrustedAppIdentity against a single rule, and isTrusted puts
 * the own-uid and own-package shortcuts in front of that rule. enforce turns a refusal into a
 * SecurityException. Session collects checkers for one request and hands out a Verifier, which
 * accepts a caller when any one of those checkers trusts it.
 */
package com.facebook.secure.trustedapp;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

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
        // Any one package sharing the caller's user id is enough, as long as it holds the
        // permission.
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
        // An identity with no signature hashes is refused here rather than passing containsAll
        // with an empty list. An app signed by two certificates needs both of them in the set.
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
    // Trusted when any of the identity's package names is this app's own package, and the rule is
    // consulted only after that.
    return identity.getPackageNames().contains(context.getPackageName())
        || meetsRule(identity, context);
  }

  /** Whether the app behind the current binder call is trusted. */
  public boolean isTrusted(Context context) {
    // Outside a binder transaction getCallingUid returns this process's own uid, so the next check
    // trusts it.
    int uid = Binder.getCallingUid();
    if (uid == Process.myUid()) {
      return true;
    }
    TrustedAppIdentity identity = TrustedAppIdentity.forUid(context, uid);
    // A uid with no package, or a failed lookup, gives null and so a refusal.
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
    // this resolves to the checker's toString, so the message names the rule, for example "app "
    // followed by the package name for a forApp checker.
    return "Caller uid " + Binder.getCallingUid() + " is not trusted (" + this + ")";
  }

  /** A fresh set of trust rules for one request; see {@link Session#getVerifier()}. */
  public static Session newSession() {
    return new Session();
  }

  /** Trust rules gathered for one request. This app itself is always trusted. */
  public static final class Session {
    private final List<TrustedAppChecker> checkers = new ArrayList<>();

    public void trust(TrustedAppChecker checker) {
      checkers.add(checker);
    }

    public Verifier getVerifier() {
      // Copies the list, so checkers added to the session later do not change a verifier already
      // handed out.
      return new Verifier(new ArrayList<>(checkers));
    }
  }

  /** Checks the app behind the current binder call against a session's rules. */
  public static final class Verifier {
    private final List<TrustedAppChecker> checkers;

    Verifier(List<TrustedAppChecker> checkers) {
      this.checkers = checkers;
    }

    public void verifyCaller(Context context, Intent intent) {
      if (Binder.getCallingUid() == Process.myUid()) {
        return;
      }
      // A caller passes when any one checker trusts it. With no checkers, every uid other than
      // this app's own is refused.
      for (TrustedAppChecker checker : checkers) {
        if (checker.isTrusted(context)) {
          return;
        }
      }
      // The intent is read only here, and only for its action in the message.
      throw new SecurityException(
          "Caller uid " + Binder.getCallingUid() + " may not send " + intent.getAction());
    }
  }
}
