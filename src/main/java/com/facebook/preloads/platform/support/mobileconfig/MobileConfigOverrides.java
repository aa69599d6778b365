/*
 * Reads per-parameter override values stored in shared preferences under a key built from the
 * config id and parameter index. Each getter first checks that the key exists and returns null
 * when it does not, so null means no override. The default passed to the preference read comes
 * into play only if the key disappears between the check and the read.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigOverrides {
    private final InjectProvider<MobileConfigListenerDispatcher> dispatcher = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_LISTENER_DISPATCHER);
    private final InjectProvider<SharedPreferences> prefs = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);

    public static final MobileConfigOverrides createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigOverrides();
    }

    public Boolean getBooleanOverride(long configId, int param, boolean defaultValue) {
        if (!hasOverride(configId, param)) {
            return null;
        }
        // If the stored value under this key is not a boolean, SharedPreferences throws
        // ClassCastException.
        return Boolean.valueOf(this.prefs.get().getBoolean(overrideKey(configId, param), defaultValue));
    }

    public Long getLongOverride(long configId, int param, long defaultValue) {
        if (!hasOverride(configId, param)) {
            return null;
        }
        return Long.valueOf(this.prefs.get().getLong(overrideKey(configId, param), defaultValue));
    }

    public String getStringOverride(long configId, int param, String defaultValue) {
        if (!hasOverride(configId, param)) {
            return null;
        }
        return this.prefs.get().getString(overrideKey(configId, param), defaultValue);
    }

    /**
     * A value of any type under the key counts as an override.
     */
    public boolean hasOverride(long configId, int param) {
        return this.prefs.get().contains(overrideKey(configId, param));
    }

    String overrideKey(long configId, int param) {
        // For example, config 42 and param 3 give "/mc/42/3/ov".
        return "/mc/" + configId + "/" + param + "/ov";
    }
}
