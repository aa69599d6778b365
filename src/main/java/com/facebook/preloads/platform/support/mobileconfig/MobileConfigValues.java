/*
 * Answers typed config lookups by splitting each packed long id into a block index and lower bits,
 * then asking the syncer for that slot. The two-argument getters required by TypedValueSource pass
 * Toggle.OFF, while the three-argument forms let callers choose the toggle.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.config.Toggle;
import com.facebook.config.TypedValueSource;
import com.facebook.packing.PackedLong;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigValues implements TypedValueSource {
    private final InjectProvider<MobileConfigSyncer> store = InjectorRegistry.getProvider(BindingIds.MOBILE_CONFIG_SYNCER);

    public static final MobileConfigValues createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigValues();
    }

    @Override
    public boolean getBoolean(long id, boolean defaultValue) {
        // The interface form always uses Toggle.OFF.
        return getBoolean(id, defaultValue, Toggle.OFF);
    }

    public boolean getBoolean(long id, boolean defaultValue, Toggle toggle) {
        // Both PackedLong helpers read the same 64-bit id, so one value yields both the block
        // index and the position within it.
        return this.store.get().getBoolean(PackedLong.blockIndex(id), PackedLong.lowerBits(id), defaultValue, toggle);
    }

    @Override
    public long getLong(long id, long defaultValue) {
        return getLong(id, defaultValue, Toggle.OFF);
    }

    public long getLong(long id, long defaultValue, Toggle toggle) {
        return this.store.get().getLong(PackedLong.blockIndex(id), PackedLong.lowerBits(id), defaultValue, toggle);
    }

    @Override
    public String getString(long id, String defaultValue) {
        return getString(id, defaultValue, Toggle.OFF);
    }

    public String getString(long id, String defaultValue, Toggle toggle) {
        return this.store.get().getString(PackedLong.blockIndex(id), PackedLong.lowerBits(id), defaultValue, toggle);
    }
}
