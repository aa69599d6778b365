/*
 * Holds the rules for intents handed to other apps, along with a callback for reporting trust
 * problems. isUnsafe flags an intent that carries any URI grant flag. rewriteIntent builds on
 * rewriteIntentSilently: it copies the intent with its package set to the scope, and reports only
 * when a copy was made.
 */
package com.facebook.secure.trustedapp;

import android.content.Context;
import android.content.Intent;

/**
 * Receives reports of trust problems met while preparing an intent for another app, and holds the
 * rules for such intents: one that grants URI permissions is unsafe to hand out, and one handed to
 * another app is rewritten to be explicit for the scope (package) it is meant for.
 */
public interface ErrorListener {
  /**
   * Any one of these bits makes isUnsafe true, while an intent whose flags are 0 is not unsafe.
   */
  int URI_GRANT_FLAGS =
      Intent.FLAG_GRANT_READ_URI_PERMISSION
          | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
          | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
          | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

  void report(String message);

  static boolean isUnsafe(Intent intent) {
    return (intent.getFlags() & URI_GRANT_FLAGS) != 0;
  }

  /** A copy of the intent bound to the scope's package; null when there is no scope. */
  static Intent rewriteIntentSilently(Intent intent, Context context, String scope) {
    if (scope == null) {
      return null;
    }
    // The copy constructor leaves the caller's intent with its own package, and only the copy is
    // bound to scope.
    Intent rewritten = new Intent(intent);
    rewritten.setPackage(scope);
    return rewritten;
  }

  /** As rewriteIntentSilently, and reports what was rewritten. */
  static Intent rewriteIntent(Intent intent, Context context, String scope, ErrorListener reporter) {
    Intent rewritten = rewriteIntentSilently(intent, context, scope);
    if (rewritten != null) {
      // The message gives the package the original intent had, which may be null, next to the
      // scope the copy was bound to.
      reporter.report("Intent for package=" + intent.getPackage() + " scoped to " + scope);
    }
    return rewritten;
  }
}
