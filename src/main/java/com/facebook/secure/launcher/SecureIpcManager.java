/*
 * Serves as the single, eagerly built entry point for secure IPC. Receivers are registered filter
 * by filter, and each launcher request builds a fresh ScopedIntentLauncher from a scope plus the
 * shared objects and plugins read at that moment.
 */
package com.facebook.secure.launcher;

import android.content.Context;
import android.content.IntentFilter;

import com.facebook.secure.intent.AppIntentScope;
import com.facebook.secure.intent.plugins.PluginRegistry;
import com.facebook.secure.intent.plugins.SharedObjectSet;
import com.facebook.secure.receiver.DynamicBroadcastReceiver;
import com.facebook.secure.trustedapp.TrustedAppChecker;

/**
 * The app's entry to secure IPC: registers runtime receivers so only this app and the system can
 * reach them, and hands out launchers whose intents reach only components in scope.
 */
public final class SecureIpcManager {
  private static final SecureIpcManager INSTANCE = new SecureIpcManager();

  private SecureIpcManager() {}

  public static SecureIpcManager getInstance() {
    return INSTANCE;
  }

  public void registerReceiver(Context context, DynamicBroadcastReceiver receiver) {
    // One registration call per filter the receiver reports, all for the same receiver object; an
    // empty filter list registers nothing.
    for (IntentFilter filter : receiver.getIntentFilters()) {
      ReceiverCompat.registerReceiverWithFlags(context, receiver, filter, false);
    }
  }

  /** A launcher whose intents reach only this app. */
  public ScopedIntentLauncher getLauncher() {
    // SAME_APP scope, no trust checker, no tag.
    return new ScopedIntentLauncher(
        AppIntentScope.sameApp(), SharedObjectSet.getObjects(), PluginRegistry.getPlugins());
  }

  /** A launcher whose intents reach only apps the verifier trusts; the domain tags its intents. */
  public ScopedIntentLauncher getLauncher(TrustedAppChecker verifier, String domain) {
    // The domain is applied with withTag(), so these launchers carry a tag and the same-app one
    // does not.
    return new ScopedIntentLauncher(
            AppIntentScope.trustedApps(verifier),
            SharedObjectSet.getObjects(),
            PluginRegistry.getPlugins())
        .withTag(domain);
  }
}
