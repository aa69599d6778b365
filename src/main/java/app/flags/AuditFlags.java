/*
 * Reads audit settings from a TypedValueSource, one static method per setting, each making a
 * single lookup with a fixed key and fixed default and returning the result unchanged. Nothing is
 * cached or shared, so every call queries the source again and the methods may be called in any
 * order.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class AuditFlags {

    public static final boolean isRollingEnabled(TypedValueSource config) {
        return config.getBoolean(4611709900324601856L, false);
    }

    public static final boolean isSecureTransport(TypedValueSource config) {
        return config.getBoolean(4611709900324798464L, false);
    }

    public static final boolean isHashingEnabled(TypedValueSource config) {
        return config.getBoolean(4611709900324864000L, false);
    }

    public static final boolean isAuditEnabled(TypedValueSource config) {
        return config.getBoolean(4611709900324929536L, false);
    }

    /**
     * The default of 525600 minutes is 365 days (365 × 24 × 60).
     */
    public static final long getYearlyRetentionMinutes(TypedValueSource config) {
        return config.getLong(4611709900324995072L, 525600L);
    }

    public static final boolean isLegacyMode(TypedValueSource config) {
        return config.getBoolean(4611709900325060608L, false);
    }

    public static final long getMinIntervalMs(TypedValueSource config) {
        return config.getLong(4611709900325191680L, 0L);
    }
}
