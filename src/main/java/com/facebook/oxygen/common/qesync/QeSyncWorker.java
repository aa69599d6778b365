/*
 * sync runs on the caller's thread: first the fetch, which stores values and tells listeners, then
 * the timestamp save.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.qesync.storage.QeSyncTimestampStore;

import java.io.IOException;

import org.json.JSONException;

/** One experiment sync: fetches the experiments, then records when the sync happened. */
public class QeSyncWorker {
  private final InjectProvider<QeSyncFetcher> fetcher =
      Ultralight.getProvider(BindingIds.QE_SYNC_FETCHER);
  private final InjectProvider<QeSyncTimestampStore> timestampStore =
      Ultralight.getProvider(BindingIds.QE_SYNC_TIMESTAMP_STORE);

  public static final QeSyncWorker create(int id, InjectionContext context, Object opaque) {
    return new QeSyncWorker();
  }

  /** A failed fetch throws and leaves the last sync time as it was. */
  public void sync() throws IOException, JSONException {
    fetcher.get().fetch();
    // Reached only when fetch returned normally; if this throws, the fetched values are already
    // stored and the exception reaches the caller.
    timestampStore.get().saveSyncTimestamp();
  }
}
