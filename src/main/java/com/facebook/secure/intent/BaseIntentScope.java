/*
 * Defines the contract every intent scope meets: one scoped intent for a single target, a list for
 * broadcasts, whether sender identity is shared, and which ScopeType applies.
 */
package com.facebook.secure.intent;

import android.content.Context;
import android.content.Intent;

import com.facebook.secure.intent.plugins.IntentScope;

import java.util.List;

/**
 * Turns a caller's intent into the intents a launcher may actually send: each one explicit for a
 * component inside the scope. A scope that finds no such component returns null (one intent) or
 * an empty list (broadcasts).
 */
public abstract class BaseIntentScope {
  public abstract Intent getScopedIntent(Intent intent, Context context, String tag);

  public abstract List<Intent> getScopedIntents(Intent intent, Context context, String tag);

  /** Whether receivers of broadcasts sent in this scope may learn the sender's identity. */
  public abstract boolean isShareIdentityEnabled();

  /**
   * AppIntentScope reports SAME_APP or TRUSTED_APP here.
   */
  public abstract IntentScope.ScopeType getScopeInfo();
}
