/*
 * Reads retry settings from a TypedValueSource, each method making one lookup with a fixed key and
 * default and returning the result unchanged.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class RetryFlags {

    public static final boolean isRetryEnabled(TypedValueSource config) {
        return config.getBoolean(4611715585519124480L, false);
    }

    public static final long getRetryBackoffMs(TypedValueSource config) {
        return config.getLong(4611715585519190016L, 3L);
    }

    public static final long getRetryTimeoutMs(TypedValueSource config) {
        // The default of 50000 ms is 50 seconds.
        return config.getLong(4611715585519255552L, 50000L);
    }
}
