package com.facebook.preloads.platform.support.http.qe.selection;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.qesync.storage.QeSyncTimestampStore;
import com.facebook.preloads.platform.support.http.qe.config.HttpQeConfig;

import java.util.concurrent.TimeUnit;

/**
 * The timeout for http operations (ie. connecting, writing to socket etc) is
 * stored/configured here. First, we read the data stored in QE sync, otherwise
 * hardcoded default is used.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpTimeoutProvider {

    private static final long DEFAULT_TIMEOUT_SECONDS = 30;

    // How long to elapse since the last QE sync before the config is reverted
    // to the hardcoded default
    private static final long CONFIG_RESET_DURATION_MS = TimeUnit.DAYS.toMillis(7);

    private final InjectProvider<HttpQeConfig> qeConfig = Ultralight.getProvider(BindingIds.HTTP_QE_CONFIG);
    private final InjectProvider<QeSyncTimestampStore> syncStore =
            Ultralight.getProvider(BindingIds.QE_SYNC_TIMESTAMP_STORE);
    private final InjectProvider<com.facebook.common.time.Clock> clock =
            InjectorRegistry.getProvider(BindingIds.CLOCK);

    public static final HttpTimeoutProvider create(
            int i,
            InjectionContext injectionContext,
            Object obj) {
        return new HttpTimeoutProvider();
    }

    /**
     * Returns seconds. A sync counts as fresh only for less than CONFIG_RESET_DURATION_MS after it
     * happened.
     */
    public long getTimeoutSeconds() {
        if (!syncStore.get().hasSynced()) {
            // haven't synced yet -> use hardcoded default
            return DEFAULT_TIMEOUT_SECONDS;
        }

        // A clock behind the stored timestamp gives a negative elapsed time, which passes the
        // check, so the QE value is used.
        long elapsedTime = clock.get().now() - syncStore.get().getLastSyncTimestamp();
        // Boundary: exactly 7 days after the last sync already falls back to the default.
        if (elapsedTime >= CONFIG_RESET_DURATION_MS) {
            // too long elapsed -> revert to hardcoded default
            return DEFAULT_TIMEOUT_SECONDS;
        }

        // synced recently -> use QE config
        return qeConfig.get().getTimeoutSeconds();
    }
}
