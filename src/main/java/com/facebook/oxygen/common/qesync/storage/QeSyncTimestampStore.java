/*
 * Stores in shared preferences when the last QE sync with the server happened, as a clock reading
 * under one key, with -1 meaning no sync has been recorded.
 */
package com.facebook.oxygen.common.qesync.storage;

import android.content.SharedPreferences;

import com.facebook.common.time.Clock;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

/**
 * Holds the last time a QE sync was performed with the server.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeSyncTimestampStore {

  private static final String KEY_QE_SYNC_TIMESTAMP = "server_qe_sync_timestamp";

  private final InjectProvider<SharedPreferences> preferences;
  private final InjectProvider<Clock> clock;

  public QeSyncTimestampStore() {
    preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    clock = InjectorRegistry.getProvider(BindingIds.CLOCK);
  }

  /**
   * Returns -1 when the key is absent, so before the first saveSyncTimestamp hasSynced compares -1
   * with -1 and reports false.
   */
  public long getLastSyncTimestamp() {
    SharedPreferences prefs = preferences.get();
    return prefs.getLong(KEY_QE_SYNC_TIMESTAMP, -1);
  }

  public boolean hasSynced() {
    return getLastSyncTimestamp() != -1;
  }

  /**
   * Records the clock's current time. apply updates the in-memory preferences at once while the
   * disk write finishes asynchronously.
   */
  public void saveSyncTimestamp() {
    SharedPreferences.Editor editor = preferences.get().edit();
    editor.putLong(KEY_QE_SYNC_TIMESTAMP, clock.get().now());
    editor.apply();
  }

  public static final QeSyncTimestampStore create(
      int unused, InjectionContext c, Object _ignore) {
    return new QeSyncTimestampStore();
  }
}
