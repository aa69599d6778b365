/*
 * Subclass of ScopedIntentLauncher that differs only in keeping its own type when retagged:
 * withTag returns copyWithTag's new instance built with the same scope, tokens and plugins. The
 * service and broadcast overrides add nothing, so each call behaves exactly as it does in the
 * parent.
 */
package com.facebook.secure.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.secure.intent.BaseIntentScope;
import com.facebook.secure.intent.plugins.IntentPlugin;

import java.util.List;
import java.util.Set;

public class IntentLauncherVariantF extends ScopedIntentLauncher {

  @Override
  public ScopedIntentLauncher withTag(String tag) {
    return copyWithTag(tag);
  }

  /**
   * Public constructor that leaves the tag null, like the parent's three-argument form.
   */
  public IntentLauncherVariantF(
      BaseIntentScope scope, Set<Object> tokens, List<IntentPlugin> plugins) {
    this(scope, tokens, plugins, null);
  }

  /**
   * Package-private; copyWithTag uses it to carry a chosen tag.
   */
  IntentLauncherVariantF(
      BaseIntentScope scope,
      Set<Object> tokens,
      List<IntentPlugin> plugins,
      String tag) {
    super(scope, tokens, plugins, tag);
  }

  /**
   * The copy shares the scope, token set and plugin list objects, while this launcher keeps its
   * own tag.
   */
  public IntentLauncherVariantF copyWithTag(String tag) {
    return new IntentLauncherVariantF(this.scope, this.tokens, this.plugins, tag);
  }

  @Override
  public ComponentName startService(Intent service, Context context) {
    return super.startService(service, context);
  }

  @Override
  public ComponentName startForegroundService(Intent service, Context context) {
    return super.startForegroundService(service, context);
  }

  @Override
  public boolean sendBroadcast2(Intent intent, Context context) {
    return super.sendBroadcast2(intent, context);
  }

  @Override
  public boolean sendBroadcastWithPermission(
      Intent intent, Context context, String outerReceiverPermission) {
    return super.sendBroadcastWithPermission(intent, context, outerReceiverPermission);
  }
}
