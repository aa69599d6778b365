/*
 * Supplies one HTTP header: the fixed name FBBPD paired with Build.DEVICE as its value. The value
 * is read on every getValue call, and create ignores its injector arguments and returns a new
 * instance.
 */
package com.facebook.preloads.platform.support.deviceinfo;

import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.http.headers.Header;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceHeader implements Header {
    public static final DeviceHeader create(int i, InjectionContext injectionContext, Object obj) {
        return new DeviceHeader();
    }

    @Override
    public String getName() {
        return "FBBPD";
    }

    @Override
    public String getValue() {
        return Build.DEVICE;
    }
}
