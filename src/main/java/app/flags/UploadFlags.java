/*
 * Reads two upload switches from a TypedValueSource, each a single getBoolean lookup with its own
 * constant key and false as the default.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class UploadFlags {

    public static final boolean isCompressionEnabled(TypedValueSource config) {
        return config.getBoolean(4611715942001475584L, false);
    }

    public static final boolean isBatchingEnabled(TypedValueSource config) {
        return config.getBoolean(4611715942001606656L, false);
    }
}
