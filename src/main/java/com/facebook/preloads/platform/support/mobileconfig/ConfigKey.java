/*
 * Value type pairing a config id with a version, usable as a map or set key because equality and
 * hashing both depend on exactly those two fields.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Arrays;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ConfigKey {
    public final long configId;
    public final int version;

    public ConfigKey(long configId, int version) {
        this.configId = configId;
        this.version = version;
    }

    @Override
    public boolean equals(Object otherRef) {
        if (otherRef == this) {
            return true;
        }
        if (!(otherRef instanceof ConfigKey)) {
            return false;
        }
        ConfigKey other = (ConfigKey) otherRef;
        // Both fields must match, so a key with the same id but a different version is unequal.
        if (this.configId == other.configId && this.version == other.version) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long id = this.configId;
        // Boxing both fields into an array lets Arrays.hashCode combine them, so equal keys always
        // hash alike.
        Object[] values = {Long.valueOf(id), Integer.valueOf(this.version)};
        return Arrays.hashCode(values);
    }
}
