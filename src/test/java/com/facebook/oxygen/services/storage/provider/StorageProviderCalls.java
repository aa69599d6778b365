/*
 * Base for the storage tests. Each case installs the in-memory key store and lets a subclass
 * prepare the app. It then sets up the own and shared storage providers, and only after that
 * starts the process and waits up to 20 seconds for its gate. The helpers call a provider's
 * IContentProvider transport directly with an AttributionSource, always on one worker thread, and
 * unwrap the executor's ExecutionException so tests can catch the provider's own exception.
 * Subclasses call endProcess after each case.
 */
package com.facebook.oxygen.services.storage.provider;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.storage.db.TestAndroidKeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app with terms accepted and calls the key/value storage providers at
 * their manifest authorities through their binder transports, on a worker thread as another app's
 * calls arrive (the database refuses the main thread; the transport sets the calling package the
 * own provider keys by).
 */
public abstract class StorageProviderCalls {
  static final Uri OWN = Uri.parse("content://com.facebook.services.storage");
  static final Uri SHARED = Uri.parse("content://com.facebook.services.storage.shared");

  private final ExecutorService binder = Executors.newSingleThreadExecutor();
  private Application app;
  private IContentProvider own;
  private IContentProvider shared;

  @Before
  public void start() throws Exception {
    // Installed before anything starts, so any key the storage code generates lands in a fresh
    // in-memory map.
    TestAndroidKeyStore.install();
    app = RuntimeEnvironment.getApplication();
    // Runs before the providers exist or the process starts, so whatever it leaves is in place for
    // the start.
    beforeStart(app);
    // As on a device, the process's providers are installed before the Application's onCreate.
    own = transport(Robolectric.setupContentProvider(StorageProvider.class, OWN.getAuthority()));
    shared =
        transport(Robolectric.setupContentProvider(SharedStorageProvider.class, SHARED.getAuthority()));
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
  }

  /** Sets up what the start should find; nothing by default. */
  void beforeStart(Application app) {}

  private static IContentProvider transport(ContentProvider provider) {
    return provider.getIContentProvider();
  }

  void endProcess() throws Exception {
    binder.shutdownNow();
    AppProcess.end();
  }

  <T> T onBinder(Callable<T> call) throws Exception {
    try {
      return binder.submit(call).get();
    } catch (ExecutionException e) {
      // Rethrows the provider's own exception so tests can catch SecurityException or
      // IllegalArgumentException by type.
      throw (Exception) e.getCause();
    }
  }

  private IContentProvider at(Uri uri) {
    // Any URI other than OWN goes to the shared provider.
    return uri.equals(OWN) ? own : shared;
  }

  void put(Uri uri, String key, byte[] value, Long ttl) throws Exception {
    // Calls as this app, using its own attribution source.
    put(app.getAttributionSource(), uri, key, value, ttl);
  }

  void put(AttributionSource caller, Uri uri, String key, byte[] value, Long ttl) throws Exception {
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("value", value);
    // A null ttl leaves the column out entirely rather than writing a null.
    if (ttl != null) {
      values.put("ttl", ttl);
    }
    // The Uri that insert returns is dropped; refusals arrive as exceptions.
    onBinder(() -> at(uri).insert(caller, uri, values, null));
  }

  byte[] get(Uri uri, String key) throws Exception {
    return onBinder(() -> {
      // The key is passed as the single projection column. The value is the first column of the
      // first row, and a null cursor or an empty one gives null.
      try (Cursor cursor =
          at(uri).query(app.getAttributionSource(), uri, new String[] {key}, null, null)) {
        return cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
      }
    });
  }

  int delete(Uri uri, String selection) throws Exception {
    // The selection text is sent in a SQL query bundle, and whatever number the provider returns
    // is passed through.
    return onBinder(() -> at(uri).delete(app.getAttributionSource(), uri,
        ContentResolver.createSqlQueryBundle(selection, null)));
  }
}
