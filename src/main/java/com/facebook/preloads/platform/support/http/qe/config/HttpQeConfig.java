/*
 * Reads and writes the HTTP experiment settings stored in SharedPreferences: an HTTP/2 flag, a
 * reset countdown and a timeout. Every accessor goes through the injected preferences provider, so
 * there is no state in the object itself. ProtocolSelector ticks the countdown, and
 * HttpTimeoutProvider reads the timeout.
 */
package com.facebook.preloads.platform.support.http.qe.config;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

/**
 * Provides oxygen http client feature settings as read from SharedPrefs
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpQeConfig {

    private static final String CAN_USE_HTTP2 = "/appmanager/httpclitent/qe/can_use_http2";
    private static final String QE_RESET_COUNTDOWN =
        "/appmanager/httpclitent/qe/qe_reset_countdown";
    private static final String QE_TIMEOUT = "/preloads/httpclitent/qe/timeout";

    private final InjectProvider<SharedPreferences> sharedPreferences =
        InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);

    public static final HttpQeConfig create(
        int i,
        InjectionContext injectionContext,
        Object obj) {
        return new HttpQeConfig();
    }

    public boolean canUseHttp2() {
        return sharedPreferences.get().getBoolean(CAN_USE_HTTP2, false);
    }

    private int getResetCountdown() {
        // Stored negative values are treated as 0, so the countdown is never below zero.
        return Math.max(sharedPreferences.get().getInt(QE_RESET_COUNTDOWN, 0), 0);
    }

    public boolean isResetPending() {
        return getResetCountdown() > 0;
    }

    /**
     * Decrements the countdown and reports whether it is still running. For example, stored 3
     * writes 2 and returns true; stored 1 writes 0 and returns false; stored 0 stays 0 and returns
     * false.
     */
    public boolean tickResetCountdown() {
        setResetCountdown(getResetCountdown() - 1);
        return isResetPending();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a read
     * right after this call sees the new value.
     */
    public void setResetCountdown(int countdown) {
        sharedPreferences.get().edit()
            .putInt(QE_RESET_COUNTDOWN, Math.max(countdown, 0))
            .apply();
    }

    public int getTimeoutSeconds() {
        // Returns 30 when no value is stored; stored values are returned without any range check.
        return sharedPreferences.get().getInt(QE_TIMEOUT, 30);
    }
}
