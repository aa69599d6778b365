/*
 * Resolves a device ID string for injection by fetching the store bound under DEVICE_ID_STORE from
 * the registry and asking it for an existing or newly created ID.
 */
package com.facebook.preloads.platform.common.deviceid;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.fbns.DeviceIdStore;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DeviceIdProvider {
  /**
   * Ignores its arguments; every call repeats the registry lookup instead of keeping the store.
   */
  public static final String provide(int id, InjectionContext injectionContext, Object obj) {
    return getDeviceId();
  }

  static String getDeviceId() {
    DeviceIdStore deviceIdStore =
        (DeviceIdStore) InjectorRegistry.getById(BindingIds.DEVICE_ID_STORE);
    return deviceIdStore.getOrCreateDeviceId();
  }
}
