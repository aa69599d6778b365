/*
 * Reads storage and cache settings from a TypedValueSource. Each static method makes a single
 * lookup with a constant key and default and returns the value as is. No state is kept between
 * calls.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class StorageFlags {

    public static final boolean isDiskCacheEnabled(TypedValueSource config) {
        return config.getBoolean(4611715097771900928L, false);
    }

    public static final boolean isMemoryCacheEnabled(TypedValueSource config) {
        return config.getBoolean(4611715097771966464L, false);
    }

    public static final long getMaxCacheBytes(TypedValueSource config) {
        // The default of 10485760 bytes is 10 MiB (10 × 1024 × 1024).
        return config.getLong(4611715097772032000L, 10485760L);
    }

    public static final long getMaxStorageBytes(TypedValueSource config) {
        // The default of 52428800 bytes is 50 MiB, five times the cache-size default.
        return config.getLong(4611715097772097536L, 52428800L);
    }

    public static final long getRetentionMinutes(TypedValueSource config) {
        // The default of 20160 minutes is 14 days (14 × 24 × 60).
        return config.getLong(4611715097772163072L, 20160L);
    }

    public static final boolean isPurgeOnStart(TypedValueSource config) {
        return config.getBoolean(4611715097772228608L, false);
    }

    public static final boolean isStrictMode(TypedValueSource config) {
        return config.getBoolean(4611715097772359680L, false);
    }

    public static final boolean isAsyncWrites(TypedValueSource config) {
        return config.getBoolean(4611715097772425216L, false);
    }
}
