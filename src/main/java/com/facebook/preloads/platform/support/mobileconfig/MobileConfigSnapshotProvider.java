/*
 * Copies every value the syncer returns from getAll into a Params snapshot, keeping booleans,
 * longs and strings under their own types. Doubles are stored as strings, so 0.5 becomes "0.5",
 * and values of any other type are left out.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.params.Params;
import com.facebook.oxygen.common.params.ParamsBuilder;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigSnapshotProvider {
    private final InjectProvider<MobileConfigSyncer> store = InjectorRegistry.getProvider(BindingIds.MOBILE_CONFIG_SYNCER);

    public static final MobileConfigSnapshotProvider createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigSnapshotProvider();
    }

    public Params buildSnapshot() {
        Map<String, ?> all = this.store.get().getAll();
        ParamsBuilder builder = new ParamsBuilder();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                builder.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                builder.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Double) {
                // No double setter is used, so a reader of the snapshot has to parse the string
                // back.
                builder.putString(key, Double.toString(((Double) value).doubleValue()));
            } else if (value instanceof String) {
                builder.putString(key, (String) value);
            }
        }
        return builder.build();
    }
}
