/*
 * Checks that FileStorageSyncState, run as a background initializer, enables each file storage
 * provider only while the app manager reports the preload enabled and that provider's flag is
 * overridden on. The test installs the app manager package, registers AppManagerSettings under
 * FirstPartySettings.AUTHORITY to answer the enabled flag, writes flag overrides into the shared
 * preferences, and reruns the initializer after each change. Results are read back as the
 * providers' component enabled settings.
 */
package com.facebook.oxygen.services.filestorage.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.FirstPartySettings;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.filestorage.provider2.FileStorageProvider;
import com.facebook.oxygen.services.filestorage.provider2.SharedFileStorageProvider;
import com.facebook.packing.PackedLong;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background initializer turns each file storage provider on or off by its flag and the preload. */
@RunWith(RobolectricTestRunner.class)
public class FileStorageSyncStateTest {
  /** StorageFlags.isDiskCacheEnabled (own provider) and isMemoryCacheEnabled (shared provider). */
  private static final long DISK_CACHE = 4611715097771900928L;
  private static final long MEMORY_CACHE = 4611715097771966464L;

  /**
   * Static so the provider instance Robolectric creates reads whatever the test set last; each
   * sync sees the value at that moment.
   */
  private static boolean preloadEnabled;

  /** The app manager's settings provider: one row with the preload's enabled flag. */
  public static final class AppManagerSettings extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Every query, whatever its arguments, gets one row whose enabled column is 1 or 0 from
     * preloadEnabled.
     */
    @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"enabled"});
      cursor.addRow(new Object[] {preloadEnabled ? 1 : 0});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  private static void override(long flag) {
    SharedPreferences prefs = InjectorRegistry.getById(BindingIds.SHARED_PREFERENCES);
    // Same key layout as the file storage provider test; overrides are only ever set true, so once
    // a flag is on it stays on for the rest of the test.
    String key = "/mc/" + PackedLong.blockIndex(flag) + "/" + PackedLong.lowerBits(flag) + "/ov";
    prefs.edit().putBoolean(key, true).commit();
  }

  private static void sync() {
    // Runs only FileStorageSyncState among the initializers, directly on the test thread, so each
    // change has been applied before the asserts.
    for (BackgroundInitializer initializer :
        InjectorRegistry.<BackgroundInitializer>getSet(BindingIds.BACKGROUND_INITIALIZER_SET)) {
      if (initializer instanceof FileStorageSyncState) {
        initializer.initialize();
      }
    }
  }

  private int state(Application app, Class<?> provider) {
    return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, provider));
  }

  @Test
  public void providersFollowTheirFlagsWhileThePreloadIsEnabled() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    PackageInfo appManager = new PackageInfo();
    appManager.packageName = "com.facebook.appmanager";
    shadowOf(app.getPackageManager()).installPackage(appManager);
    Robolectric.setupContentProvider(AppManagerSettings.class, FirstPartySettings.AUTHORITY);
    // Only the own provider's flag is on, so with the preload enabled the own provider turns on
    // and the shared one stays off.
    override(DISK_CACHE);

    preloadEnabled = true;
    sync();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(app, FileStorageProvider.class));
    assertEquals(
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(app, SharedFileStorageProvider.class));

    // Both flags are now on, yet with the preload disabled both providers are turned off.
    override(MEMORY_CACHE);
    preloadEnabled = false;
    sync();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(app, FileStorageProvider.class));
    assertEquals(
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(app, SharedFileStorageProvider.class));
    // With the preload enabled again, the shared provider's flag, still on, now turns it on.
    preloadEnabled = true;
    sync();
    assertEquals(
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(app, SharedFileStorageProvider.class));
  }
}
