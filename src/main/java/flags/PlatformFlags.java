/*
 * Reads storage provider settings from a TypedValueSource by fixed long keys. Each getter returns
 * the source's value for its key, with the second argument as the default.
 */
package flags;

import com.facebook.config.TypedValueSource;

/**
 * Key/value storage provider settings, read from the app's remote config like the app.flags
 * classes. Sizes are in kilobytes, the default time to live in milliseconds.
 */
public final class PlatformFlags {

    public static final boolean isStorageProviderEnabled(TypedValueSource config) {
        // Defaults to true, like the two switches below it.
        return config.getBoolean(4611715097776095232L, true);
    }

    public static final boolean isSharedStorageProviderEnabled(TypedValueSource config) {
        return config.getBoolean(4611715097776160768L, true);
    }

    public static final boolean shouldClearStorageOnTosDecline(TypedValueSource config) {
        return config.getBoolean(4611715097776226304L, true);
    }

    public static final long getDefaultTtl(TypedValueSource config) {
        // Default 1209600000 ms = 14 days, the file storage retention default.
        return config.getLong(4611715097776291840L, 1209600000L);
    }

    public static final long getMaxValueSizeKb(TypedValueSource config) {
        // Default 64 KB; zero or less turns the size check off.
        return config.getLong(4611715097776357376L, 64L);
    }
}
