/*
 * Provides a DeviceIdHolder for injection; each holder keeps an InjectProvider for the
 * DEVICE_ID_STORE binding, taken from the registry when the holder is built.
 */
package com.facebook.preloads.platform.common.deviceid;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.fbns.DeviceIdStore;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceIdHolder {
  private final InjectProvider<DeviceIdStore> deviceIdStore =
      InjectorRegistry.getProvider(BindingIds.DEVICE_ID_STORE);

  /**
   * Ignores all three arguments and builds a fresh holder on every call, so nothing is shared
   * between holders.
   */
  public static final DeviceIdHolder provide(
      int id, InjectionContext injectionContext, Object obj) {
    return new DeviceIdHolder();
  }
}
