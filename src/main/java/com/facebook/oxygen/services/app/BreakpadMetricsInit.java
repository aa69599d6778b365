/*
 * Outside isolated processes, this foreground initializer copies the time of the last gatekeeper
 * sync into the default shared preferences. It then audit-logs whether the most recent Breakpad
 * load succeeded. It shares those preference keys with FacebookServicesApplication. That class
 * reads gk_sync_timestamp to decide when to retry a failed load, and writes
 * was_last_breakpad_loaded.
 */
package com.facebook.oxygen.services.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.context.provider.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.oxygen.sdk.logging.LogCategory;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BreakpadMetricsInit implements ForegroundInitializer {

    private final Context context;

    private final InjectProvider<FeatureGates> gatekeepers;

    private final InjectProvider<AuditLogger> logger;

    public BreakpadMetricsInit() {
        this.context = AppContextProvider.getAppContext();
        this.gatekeepers = Ultralight.getProvider(BindingIds.FEATURE_GATES);
        this.logger = Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
    }

    public static final BreakpadMetricsInit create(
            int bindingId,
            InjectionContext injectionContext,
            Object configuration) {
        return new BreakpadMetricsInit();
    }

    @Override
    public void initialize() {
        // Isolated processes skip both steps, so they never touch the default shared preferences.
        if (IsolatedProcessCheck.isIsolatedProcess()) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs before logging and does not depend on it. The stored value is what
        // FacebookServicesApplication.shouldLoadBreakpad compares against the last attempt time.
        saveGkSyncTimestamp(prefs);
        logBreakpadLoadState(prefs);
    }

    private void saveGkSyncTimestamp(SharedPreferences prefs) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong("/breakpad/gk_sync_timestamp", gatekeepers.get().getLastSyncTimestamp());
        // apply() writes to disk asynchronously. Readers in this process see the new value at
        // once.
        prefEditor.apply();
    }

    private void logBreakpadLoadState(SharedPreferences prefs) {
        // A missing key means no load has been recorded yet, so nothing is logged instead of
        // reporting the false fallback below.
        if (!prefs.contains("/breakpad/was_last_breakpad_loaded")) {
            return;
        }

        // The loader writes false before an attempt and true only after success, so false here
        // means the last attempt failed.
        boolean isBreakpadLoaded = prefs.getBoolean("/breakpad/was_last_breakpad_loaded", false);
        logger
                .get()
                .log(
                        "FacebookServicesBreakpadMetricsInit", LogCategory.SERVICES, "breakpadLoadSuccess", String.valueOf(isBreakpadLoaded));
    }
}
