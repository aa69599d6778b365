/*
 * Reads a single sync switch from a TypedValueSource, passing true as the default.
 */
package app.flags;

import com.facebook.config.TypedValueSource;

public final class SyncFlags {

    public static final boolean isSyncEnabled(TypedValueSource config) {
        return config.getBoolean(4611714687065653248L, true);
    }
}
