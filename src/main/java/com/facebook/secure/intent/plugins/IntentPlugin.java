package com.facebook.secure.intent.plugins;

import android.content.Context;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;

/** Allows additional plugins to respond to intent events */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface IntentPlugin {

  /** Called with the original and the rewritten intent */
  public void onIntentRewrite(
      Context context,
      IntentScope.ScopeType scopeType,
      Intent originalIntent,
      Intent rewrittenIntent,
      PluginData interfaceChangeTask);

  /**
   * Called for an intent event in the given scope. Unlike onIntentRewrite, it gets only the
   * derived intent.
   */
  public void onIntentEvent(
      Context context,
      IntentScope.ScopeType scopeType,
      Intent derivedIntent,
      PluginData interfaceChangeTask);

  /** Returns whether the intent may be used */
  public boolean shouldAllowIntent(
      Context context, IntentScope.ScopeType scopeType, Intent derivedIntent);
}
