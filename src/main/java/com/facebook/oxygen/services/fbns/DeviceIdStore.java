/*
 * Keeps one device ID in shared preferences under "/device_id". The first request generates a
 * random UUID and stores it, so later calls return the same value.
 */
package com.facebook.oxygen.services.fbns;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;

import java.util.UUID;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class DeviceIdStore {
  private final SharedPreferences preferences;

  /**
   * Factory hook for the injection framework; its arguments are ignored, and preferences come from
   * the registry.
   */
  public static final DeviceIdStore create(
      int i, InjectionContext o, Object o2) {
    return new DeviceIdStore();
  }

  public DeviceIdStore() {
    this(
        (SharedPreferences) InjectorRegistry.getById(BindingIds.SHARED_PREFERENCES));
  }

  public DeviceIdStore(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public String getOrCreateDeviceId() {
    String deviceId = preferences.getString("/device_id", null);
    if (deviceId != null) {
      return deviceId;
    }

    deviceId = UUID.randomUUID().toString();
    saveDeviceId(deviceId);
    return deviceId;
  }

  public void saveDeviceId(String deviceId) {
    // commit() writes synchronously, so the ID is persisted before getOrCreateDeviceId returns it.
    preferences.edit().putString("/device_id", deviceId).commit();
  }
}
