/*
 * Exposes feature toggles and timing values read from a TypedValueSource. Each static method makes
 * one getBoolean or getLong call with its own constant key and default, and returns that result
 * directly. No state is kept, so repeated calls query the source again, and a null source makes
 * the call throw NullPointerException.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class FeatureFlags {

    public static final boolean isLoggingEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830488113152L, false);
    }

    /**
     * This is the only toggle in this class whose default is true; every other boolean here passes
     * false.
     */
    public static final boolean isCacheEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830488178688L, true);
    }

    /**
     * The default of 86400 seconds is one day (24 × 3600).
     */
    public static final long getCacheTtlSec(TypedValueSource config) {
        return config.getLong(4611713830488244224L, 86400L);
    }

    /**
     * The default of 540 seconds is nine minutes (9 × 60).
     */
    public static final long getWindowSec(TypedValueSource config) {
        return config.getLong(4611713830488309760L, 540L);
    }

    /**
     * The default of 300 seconds is five minutes.
     */
    public static final long getTimeoutSec(TypedValueSource config) {
        return config.getLong(4611713830488375296L, 300L);
    }

    public static final boolean isPrefetchEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830488440832L, false);
    }

    public static final boolean isEncryptionEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830488637440L, false);
    }

    public static final boolean isRetryOnError(TypedValueSource config) {
        return config.getBoolean(4611713830488702976L, false);
    }

    public static final boolean isSamplingEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830488768512L, false);
    }

    public static final boolean isBackgroundSync(TypedValueSource config) {
        return config.getBoolean(4611713830488834048L, false);
    }

    public static final boolean isOfflineMode(TypedValueSource config) {
        return config.getBoolean(4611713830488899584L, false);
    }

    public static final boolean isDeduplicationEnabled(TypedValueSource config) {
        return config.getBoolean(4611713830489030656L, false);
    }

    public static final boolean isCompactLogs(TypedValueSource config) {
        return config.getBoolean(4611713830489096192L, false);
    }

    public static final boolean isExperimentalRouting(TypedValueSource config) {
        return config.getBoolean(4611713830489292800L, false);
    }
}
