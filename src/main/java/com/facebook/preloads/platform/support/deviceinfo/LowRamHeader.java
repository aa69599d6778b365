/*
 * Supplies the FBLR HTTP header, whose value reports whether the device declares the low-RAM
 * system feature. The PackageManager comes from an injector provider held as a field, and create
 * ignores its arguments.
 */
package com.facebook.preloads.platform.support.deviceinfo;

import android.content.pm.PackageManager;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.support.http.headers.Header;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class LowRamHeader implements Header {

    private final InjectProvider<PackageManager> packageManager =
            InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

    public static final LowRamHeader create(int i, InjectionContext injectionContext, Object obj) {
        return new LowRamHeader();
    }

    @Override
    public String getName() {
        return "FBLR";
    }

    @Override
    public String getValue() {
        // The boolean is encoded as "1" or "0", so the value is never empty, e.g. a low-RAM device
        // yields "1"; the PackageManager is fetched from the provider on each call.
        return String.valueOf(this.packageManager.get().hasSystemFeature("android.hardware.ram.low") ? 1 : 0);
    }
}
