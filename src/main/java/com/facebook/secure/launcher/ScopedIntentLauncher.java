/*
 * Starts services and sends broadcasts only after a scope rewrites the caller's intent, and
 * notifies registered plugins before and after that rewrite. Each operation first runs
 * applyPlugins on the original intent, then asks the scope for the scoped intent or intents, and
 * stops if there are none. It then runs applyPluginsAfter with both intents and the plugin data
 * from the first step before sending. Scope, tokens, plugins and tag are fixed per instance, and
 * withTag builds a new launcher instead of changing this one.
 */
package com.facebook.secure.launcher;

import android.annotation.SuppressLint;
import android.app.BroadcastOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.StrictMode;

import com.facebook.secure.intent.BaseIntentScope;
import com.facebook.secure.intent.plugins.IntentPlugin;
import com.facebook.secure.intent.plugins.PluginData;

import java.util.List;
import java.util.Set;

@SuppressLint({
        "BadSuperClassIntentLauncher",
        "ImprovedNewApi",
        "BadMethodUse-androidx.fragment.app.Fragment.startActivityForResult",
        "AvoidSubClassing"
})
public class ScopedIntentLauncher extends IntentLauncher {

    @FunctionalInterface
    private interface BroadcastSender {
        void sendBroadcast(Intent broadcastIntent, String permission);
    }

    // Produces the intent or intents actually delivered, and supplies the scope info given to
    // plugins and the identity-sharing setting for broadcasts.
    protected final BaseIntentScope scope;
    protected final Set<Object> tokens;
    protected final List<IntentPlugin> plugins;
    // Passed to the scope on every rewrite; it is null when the launcher was built through the
    // public three-argument constructor.
    protected final String tag;

    public ScopedIntentLauncher(BaseIntentScope scope, Set<Object> tokens, List<IntentPlugin> plugins) {
        this(scope, tokens, plugins, null);
    }

    ScopedIntentLauncher(
            BaseIntentScope scope,
            Set<Object> tokens,
            List<IntentPlugin> plugins,
            String tag) {
        this.scope = scope;
        this.tokens = tokens;
        this.plugins = plugins;
        this.tag = tag;
    }

    // Subclasses override this to keep their own type; this base version always yields a plain
    // ScopedIntentLauncher.
    public ScopedIntentLauncher withTag(String tag) {
        return new ScopedIntentLauncher(
                this.scope,
                this.tokens,
                this.plugins,
                tag);
    }

    @Override
    public ComponentName startService(Intent service, Context context) {
        // Plugins run before scoping even when the scope then rejects the intent, so they also see
        // intents that are never started.
        PluginData context1 = applyPlugins(context, service);
        Intent scopedIntent = scope.getScopedIntent(service, context, tag);
        // A null result means the scope refused the intent; nothing is started and the after-hook
        // is skipped.
        if (scopedIntent == null) {
            return null;
        }
        applyPluginsAfter(context, service, scopedIntent, context1);
        return context.startService(scopedIntent);
    }

    @Override
    public ComponentName startForegroundService(Intent service, Context context) {
        PluginData context2 = applyPlugins(context, service);
        Intent scopedIntent = scope.getScopedIntent(service, context, tag);
        if (scopedIntent == null) {
            return null;
        }
        applyPluginsAfter(context, service, scopedIntent, context2);
        // From API 26 the start goes through the foreground wrapper; older devices fall back to a
        // plain startService.
        if (isAtLeastOreo()) {
            return ForegroundServiceCompat.startForegroundService(context, scopedIntent);
        } else {
            return context.startService(scopedIntent);
        }
    }

    @Override
    public boolean sendBroadcast2(Intent intent, Context context) {
        // A null permission means receivers need no permission to get the broadcast.
        return sendBroadcastWithPermission(intent, context, null);
    }

    @Override
    public boolean sendBroadcastWithPermission(
            Intent intent,
            Context context,
            String outerReceiverPermission) {
        return sendBroadcastInternal(
                intent,
                context,
                outerReceiverPermission,
                (broadcastIntent, broadcastPermission) -> {
                    // On API 34 and later the broadcast carries options that tell the system
                    // whether to share the sender's identity with receivers, as the scope decides.
                    if (android.os.Build.VERSION.SDK_INT >= 34) {
                        BroadcastOptions opts = BroadcastOptions.makeBasic();
                        opts.setShareIdentityEnabled(scope.isShareIdentityEnabled());
                        context.sendBroadcast(broadcastIntent, broadcastPermission,
                                opts.toBundle());
                    } else {
                        context.sendBroadcast(broadcastIntent, broadcastPermission);
                    }
                });
    }

    private boolean sendBroadcastInternal(
            Intent intent,
            Context context,
            String outerReceiverPermission,
            BroadcastSender broadcastSender) {
        // An intent with no package, component or selector is implicit; StrictMode records it as a
        // slow call because scoping it queries all packages.
        if (intent.getPackage() == null && intent.getComponent() == null && intent.getSelector() == null) {
            StrictMode.noteSlowCall("Implicit intents using ScopedIntentLauncher queries all packages.");
        }
        // Plugins see the original intent once, and the single plugin data object is then reused
        // for every scoped copy below.
        PluginData pluginData = applyPlugins(context, intent);
        List<Intent> scopedIntents = scope.getScopedIntents(intent, context, tag);
        // False means nothing was sent. True means each scoped intent was handed to the sender,
        // though some may have hit a dead process.
        if (scopedIntents.isEmpty()) {
            return false;
        }

        for (Intent scopedIntent : scopedIntents) {
            applyPluginsAfter(context, intent, scopedIntent, pluginData);
            try {
                broadcastSender.sendBroadcast(scopedIntent, outerReceiverPermission);
            } catch (RuntimeException e) {
                // Only a runtime exception caused by DeadObjectException, raised when the other
                // side's process is gone, is swallowed, and the loop moves on. Any other failure
                // stops the loop and reaches the caller, and the remaining scoped intents are not
                // sent.
                if (!(e.getCause() instanceof DeadObjectException)) {
                    throw e;
                }
            }
        }
        return true;
    }

    /**
     * Lets the plugins see the intent before it is scoped; returns the shared plugin data or null.
     */
    PluginData applyPlugins(Context context, Intent intent) {
        // With no context or no plugins the result is null, which later makes applyPluginsAfter do
        // nothing.
        if (context == null || plugins.isEmpty()) {
            return null;
        }

        PluginData pluginData = PluginData.create(intent, context);
        // Plugins act on a copy, so changes made in onIntentEvent never reach the intent being
        // scoped, while shouldAllowIntent still checks the original.
        Intent intentCopy = new Intent(intent);
        for (IntentPlugin plugin : plugins) {
            try {
                // Each plugin is checked and called on its own; one that throws is skipped without
                // stopping the rest.
                if (plugin.shouldAllowIntent(context, this.scope.getScopeInfo(), intent)) {
                    plugin.onIntentEvent(context, this.scope.getScopeInfo(), intentCopy, pluginData);
                }
            } catch (Exception e) {
                // Ignore exception from Plugin API.
            }
        }

        return pluginData;
    }

    void applyPluginsAfter(Context context, Intent originalIntent, Intent scopedIntent, PluginData pluginData) {
        // Depends on the data from applyPlugins; when that returned null, the whole after-hook is
        // skipped.
        if (context == null || pluginData == null || plugins.isEmpty()) {
            return;
        }

        // These copies keep plugin edits away from the intent actually sent. All plugins share the
        // same two copies in turn, so one plugin's edits are visible to the next.
        Intent originalIntentCopy = new Intent(originalIntent);
        Intent modifiedIntentCopy = new Intent(scopedIntent);
        for (IntentPlugin plugin : plugins) {
            try {
                // A plugin runs if it allows either the original intent or the rewritten one.
                if (plugin.shouldAllowIntent(context, this.scope.getScopeInfo(), originalIntentCopy) || plugin.shouldAllowIntent(context, this.scope.getScopeInfo(), modifiedIntentCopy)) {
                    plugin.onIntentRewrite(context, this.scope.getScopeInfo(), originalIntentCopy, modifiedIntentCopy, pluginData);
                }
            } catch (Exception e) {
                // Ignore exception from Plugin API.
            }
        }
    }

    private static boolean isAtLeastOreo() {
        return android.os.Build.VERSION.SDK_INT >= 26;
    }

    // Holds the API 26 call in its own class, which is reached only after the version check in
    // startForegroundService.
    private static class ForegroundServiceCompat {
        @SuppressLint("BadMethodUse-android.content.Context.startForegroundService")
        public static ComponentName startForegroundService(Context context, Intent intent) {
            return context.startForegroundService(intent);
        }
    }
}
