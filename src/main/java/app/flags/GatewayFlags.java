/*
 * Gathers gateway connection settings from a TypedValueSource: timeouts, delays, limits, host
 * names and on/off switches. Every method is static, makes exactly one typed lookup with its own
 * constant key and default, and returns that value with no conversion. Units therefore follow the
 * suffix in each name (Sec or Ms), and callers must convert between them themselves. No state is
 * held, so each call queries the source again and the methods can be used in any order.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class GatewayFlags {

    public static final long getConnectTimeoutSec(TypedValueSource config) {
        // The default is 60, and the result stays in seconds, so callers that need milliseconds
        // must multiply by 1000.
        return config.getLong(4611709700877123584L, 60L);
    }

    public static final long getReconnectDelaySec(TypedValueSource config) {
        // The default is 5, returned in seconds as the name states.
        return config.getLong(4611709700877189120L, 5L);
    }

    public static final boolean isKeepAliveEnabled(TypedValueSource config) {
        // Keep-alive, auto-reconnect and the DNS cache default to true. Every other switch in this
        // class defaults to false.
        return config.getBoolean(4611709700877254656L, true);
    }

    public static final String getProxyHost(TypedValueSource config) {
        return config.getString(4611709700877385728L, "");
    }

    public static final long getPingIntervalMs(TypedValueSource config) {
        // The default of 43200000 ms is 12 hours (12 × 3600 × 1000).
        return config.getLong(4611709700877451264L, 43200000L);
    }

    public static final boolean isCompressed(TypedValueSource config) {
        return config.getBoolean(4611709700877516800L, false);
    }

    public static final boolean isTlsVerifyEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700877582336L, false);
    }

    public static final boolean isPersistentEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700877647872L, false);
    }

    public static final boolean isDebugLogging(TypedValueSource config) {
        return config.getBoolean(4611709700877713408L, false);
    }

    public static final boolean isAutoReconnect(TypedValueSource config) {
        return config.getBoolean(4611709700877778944L, true);
    }

    public static final long getSessionTimeoutMs(TypedValueSource config) {
        // The default of 1800000 ms is 30 minutes (30 × 60 × 1000).
        return config.getLong(4611709700877844480L, 1800000L);
    }

    public static final boolean isStaleCheckEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700877910016L, false);
    }

    public static final long getAckTimeoutMs(TypedValueSource config) {
        // The default of 120000 ms is two minutes.
        return config.getLong(4611709700877975552L, 120000L);
    }

    public static final long getMaxRetries(TypedValueSource config) {
        // This is a count rather than a duration, returned as a long with a default of 5.
        return config.getLong(4611709700878041088L, 5L);
    }

    public static final boolean isFallbackEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700878106624L, false);
    }

    public static final boolean isDnsCacheEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700878172160L, true);
    }

    public static final String getPrimaryHost(TypedValueSource config) {
        // The host text comes back exactly as the source gives it, with no parsing or validation
        // here.
        return config.getString(4611709700878237696L, "primary.example");
    }

    public static final boolean isIpv6Enabled(TypedValueSource config) {
        return config.getBoolean(4611709700878303232L, false);
    }

    public static final String getSecondaryHost(TypedValueSource config) {
        return config.getString(4611709700878368768L, "");
    }

    public static final long getMaxConnections(TypedValueSource config) {
        // The default is 3, returned as a long count.
        return config.getLong(4611709700878434304L, 3L);
    }

    public static final String getBackupHost(TypedValueSource config) {
        return config.getString(4611709700878565376L, "backup.example");
    }

    public static final long getQueueLimit(TypedValueSource config) {
        // The default is 200, returned as a long.
        return config.getLong(4611709700878696448L, 200L);
    }

    public static final boolean isThrottleEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700878761984L, false);
    }

    public static final boolean isCoalescingEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700878827520L, false);
    }

    public static final long getHeartbeatSec(TypedValueSource config) {
        // The default of 1800 seconds is 30 minutes. That is the same span as the session timeout
        // default, which is given as 1800000 ms.
        return config.getLong(4611709700878893056L, 1800L);
    }

    public static final long getBatchSize(TypedValueSource config) {
        // The default is 10, returned as a long.
        return config.getLong(4611709700878958592L, 10L);
    }

    public static final long getInitialDelayMs(TypedValueSource config) {
        return config.getLong(4611709700879024128L, 0L);
    }

    public static final boolean isLegacyEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700879089664L, false);
    }

    public static final long getWindowMs(TypedValueSource config) {
        return config.getLong(4611709700879155200L, 0L);
    }

    public static final long getRetryCeiling(TypedValueSource config) {
        return config.getLong(4611709700879220736L, 0L);
    }

    public static final boolean isMetricsEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700879286272L, false);
    }

    public static final boolean isTracingEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700879417344L, false);
    }

    public static final boolean isVerboseEnabled(TypedValueSource config) {
        return config.getBoolean(4611709700879482880L, false);
    }
}
