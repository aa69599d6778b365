/*
 * Persists fetch bookkeeping in the injected shared preferences: the clock time of the last server
 * sync and the count of failed fetch attempts. Both values live under fixed keys, so every
 * instance reads and writes the same stored values.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.content.SharedPreferences;

import com.facebook.common.time.Clock;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FetchState {
    private final InjectProvider<Clock> clock;
    private final long deviceUptimeAtStartMs;
    private final InjectProvider<SharedPreferences> prefs;

    public static final FetchState createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new FetchState();
    }

    public FetchState() {
        this.deviceUptimeAtStartMs = -1L;
        this.prefs = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
        this.clock = InjectorRegistry.getProvider(BindingIds.CLOCK);
    }

    void saveSyncTimestamp() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process sees the new time.
        this.prefs.get().edit().putLong("/mc/server_sync_timestamp", this.clock.get().now()).apply();
    }

    /**
     * Overwrites the stored count rather than adding to it, so the caller passes the full total.
     */
    void saveFailedAttempts(int failedAttempts) {
        this.prefs.get().edit().putInt("/mc/fetch_failed_attempts", failedAttempts).apply();
    }

    public int getFailedAttempts() {
        // Returns 0 when no count has been saved yet.
        return this.prefs.get().getInt("/mc/fetch_failed_attempts", 0);
    }
}
