/*
 * Returns a stable device ID by checking four sources in order: an in-memory cache, then app
 * SharedPreferences, then a SharedStorage entry, and only when all are empty a new random UUID. An
 * ID found in shared storage or freshly generated is written back to preferences, so later lookups
 * stop at the cache or preferences.
 */
package com.facebook.preloads.platform.common.deviceid;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.common.storage.shared.SharedStorage;

import java.util.UUID;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceIdStore {
  static final String DEVICE_ID_PREFERENCES_KEY = "/device_id";
  static final String DEVICE_ID_STORE_KEY = "/shared/device_id";

  private String cachedId;

  private final InjectProvider<SharedStorage> sharedStore =
      InjectorRegistry.getProvider(BindingIds.SHARED_STORAGE);

  private final InjectProvider<SharedPreferences> preferences =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);

  public static final DeviceIdStore provide(int id, InjectionContext injectionContext, Object obj) {
    return new DeviceIdStore();
  }

  public String getDeviceId() {
    // The lock guards cachedId, so a second caller arriving during the first lookup waits and then
    // returns the value already resolved.
    synchronized (this) {
      if (cachedId != null) {
        return cachedId;
      }

      // A null result here leaves cachedId null and falls through to the shared-storage read.
      cachedId = preferences.get().getString(DEVICE_ID_PREFERENCES_KEY, null);
      if (cachedId != null) {
        return cachedId;
      }

      cachedId = sharedStore.get().read(DEVICE_ID_STORE_KEY);
      if (cachedId == null) {
        // A random UUID string has 36 characters: 32 hex digits in 8-4-4-4-12 groups.
        cachedId = UUID.randomUUID().toString();
      }
    }

    // Reached only by calls that found nothing in the cache or preferences; it runs outside the
    // lock and commits synchronously before returning.
    preferences.get().edit().putString(DEVICE_ID_PREFERENCES_KEY, cachedId).commit();
    return cachedId;
  }
}
