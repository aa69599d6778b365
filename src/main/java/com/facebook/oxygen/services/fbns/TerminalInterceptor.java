/*
 * A process-wide slot for the DeviceIdStore: install() replaces it, and getDeviceId() asks
 * whichever store is current.
 */
package com.facebook.oxygen.services.fbns;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

/**
 * Holds the device id source the push gateway client reads its device id header from; installed
 * when the FBNS receivers are registered.
 */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class TerminalInterceptor {
  private static volatile @Nullable DeviceIdStore deviceIdStore;

  public static void install(DeviceIdStore store) {
    deviceIdStore = store;
  }

  /** The device id, or "" until a store is installed. */
  public static String getDeviceId() {
    // Copied to a local so that the null check and the call use the same store even if install
    // runs concurrently.
    DeviceIdStore store = deviceIdStore;
    return store == null ? "" : store.getOrCreateDeviceId();
  }

  private TerminalInterceptor() {}
}
