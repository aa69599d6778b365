/*
 * Reads one flush interval from a TypedValueSource; its default of 300000 ms is five minutes.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class PollFlags {

    public static final long getFlushIntervalMs(TypedValueSource config) {
        return config.getLong(4611714670422917120L, 300000L);
    }
}
