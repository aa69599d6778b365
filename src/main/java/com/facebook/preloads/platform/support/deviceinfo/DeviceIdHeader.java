/*
 * Supplies one HTTP header named FBXDID. Its value is looked up in the injector registry under
 * DEVICE_ID on each getValue call, so the instance caches nothing, and create ignores its
 * arguments and returns a new instance.
 */
package com.facebook.preloads.platform.support.deviceinfo;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.support.http.headers.Header;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceIdHeader implements Header {
    public static final DeviceIdHeader create(int i, InjectionContext injectionContext, Object obj) {
        return new DeviceIdHeader();
    }

    @Override
    public String getName() {
        return "FBXDID";
    }

    @Override
    public String getValue() {
        return InjectorRegistry.getById(BindingIds.DEVICE_ID);
    }
}
