/*
 * Holds a device id string in a volatile field, so a read on any thread sees the latest value
 * written; getDeviceId returns null while nothing has been stored.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceIdHolder {
    private volatile String deviceId;

    public static final DeviceIdHolder createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new DeviceIdHolder();
    }

    public String getDeviceId() {
        return this.deviceId;
    }
}
