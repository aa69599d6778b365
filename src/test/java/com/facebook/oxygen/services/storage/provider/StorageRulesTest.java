/*
 * Runs the storage rule cases on the helpers of StorageProviderCalls, ending the process after
 * each one. Eviction is driven by finding the periodic check among the injected battery jobs and
 * running it on the worker thread, first without and then with an override written to shared
 * preferences for a packed flag. Other cases leave an old database, install a caller package to
 * test the permission check, and pass a selection the provider does not accept.
 */
package com.facebook.oxygen.services.storage.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.AttributionSource;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.packing.PackedLong;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.oxygen.services.storage.db.FirstPartyStoragePeriodicCheck;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The rules job 4 rests on: the value size limit, expiry eviction, a database left by an older
 * schema version, malformed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest extends StorageProviderCalls {
  @After
  public void end() throws Exception {
    endProcess();
  }

  /** AuditFlags.isLegacyMode, the only mode in which expired rows are evicted. */
  private static final long LEGACY_MODE = 4611709900325060608L;

  private static void overrideLegacyMode(boolean on) {
    SharedPreferences prefs = InjectorRegistry.getById(BindingIds.SHARED_PREFERENCES);
    // The override key joins the flag's block index and lower bits from PackedLong between a
    // "/mc/" prefix and an "/ov" suffix. commit writes synchronously, so the next job run sees the
    // value.
    String key = "/mc/" + PackedLong.blockIndex(LEGACY_MODE) + "/" + PackedLong.lowerBits(LEGACY_MODE) + "/ov";
    prefs.edit().putBoolean(key, on).commit();
  }

  private PeriodicWork evictionJob() {
    // Looks the job up by type in the injected set instead of constructing one, so the test runs
    // the instance the app registered.
    for (Object job : Ultralight.<Object>getSet(BindingIds.BATTERY_JOBS)) {
      if (job instanceof FirstPartyStoragePeriodicCheck) {
        return (PeriodicWork) job;
      }
    }
    throw new AssertionError("eviction is no battery job");
  }

  @Test
  public void valueOverTheSizeLimitIsRefusedAndNotStored() throws Exception {
    // Exactly 64 × 1024 = 65536 bytes is accepted; one byte more is refused with
    // IllegalArgumentException, which onBinder rethrows unwrapped.
    put(SHARED, "limit", new byte[64 * 1024], null);
    try {
      put(SHARED, "over", new byte[64 * 1024 + 1], null);
      fail("stored a value over 64 KB");
    } catch (IllegalArgumentException expected) {
      // refused
    }
    // The refused write leaves the earlier value intact and stores nothing under its own key.
    assertEquals(64 * 1024, get(SHARED, "limit").length);
    assertNull(get(SHARED, "over"));
  }

  @Test
  public void expiredEntriesAreEvictedOnlyInLegacyMode() throws Exception {
    // A ttl of 1 against 60_000, with a 10 ms sleep before the job runs, leaves only "old"
    // expired.
    put(OWN, "old", new byte[] {1}, 1L);
    put(OWN, "fresh", new byte[] {2}, 60_000L);
    Thread.sleep(10);
    PeriodicWork job = evictionJob();

    // Without the override the job runs, but the expired row is still returned.
    onBinder(() -> { job.run(); return null; });
    assertArrayEquals(new byte[] {1}, get(OWN, "old"));

    overrideLegacyMode(true);
    // The same job instance runs again after the override; now the expired row is gone and the
    // live one stays.
    onBinder(() -> { job.run(); return null; });
    assertNull(get(OWN, "old"));
    assertArrayEquals(new byte[] {2}, get(OWN, "fresh"));
  }

  @Test
  public void databaseOfAnOlderSchemaVersionIsRebuiltOnFirstUse() throws Exception {
    // Written before any storage call in this case: a three-column table at version 2 holding a
    // shared_storage row under the same file name.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("first_party_storage"), null);
    old.execSQL("CREATE TABLE first_party_storage (package_name TEXT, key TEXT, value BLOB)");
    old.execSQL("INSERT INTO first_party_storage VALUES ('shared_storage', 'stale', x'01')");
    old.setVersion(2);
    old.close();

    put(SHARED, "k", new byte[] {7}, null);
    assertArrayEquals(new byte[] {7}, get(SHARED, "k"));
    // The new put reads back, and the row from the old table is gone.
    assertNull(get(SHARED, "stale"));
  }

  @Test
  public void onlyCallersHoldingTheStoragePermissionAreServed() throws Exception {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    // A package with no permissions, mapped to uid 10_123; the attribution source names it, so the
    // provider checks that package.
    int uid = 10_123;
    PackageInfo caller = new PackageInfo();
    caller.packageName = "com.example.caller";
    caller.applicationInfo = new ApplicationInfo();
    caller.applicationInfo.uid = uid;
    shadowOf(pm).installPackage(caller);
    shadowOf(pm).setPackagesForUid(uid, caller.packageName);
    AttributionSource source =
        new AttributionSource.Builder(uid).setPackageName(caller.packageName).build();
    // The binder caller is given the same uid the attribution source names.
    ShadowBinder.setCallingUid(uid);
    try {
      put(source, OWN, "k", new byte[] {1}, null);
      fail("served a caller without the storage permission");
    } catch (SecurityException expected) {
      // The refusal calls the caller not trusted, and that text is what is matched.
      assertTrue(expected.getMessage(), expected.getMessage().contains("is not trusted"));
    }
    caller.requestedPermissions = new String[] {"com.facebook.services.fbpermission.STORAGE"};
    caller.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
    // Reinstalling the same PackageInfo, now with the permission granted, replaces the earlier
    // record.
    shadowOf(pm).installPackage(caller);
    put(source, OWN, "k", new byte[] {1}, null);
    // Back as this app, the own provider finds no "k": it keys entries by calling package, and the
    // value was written as the other package.
    ShadowBinder.reset();
    assertNull(get(OWN, "k"));
  }

  @Test
  public void malformedRequestsAreRefused() throws Exception {
    put(OWN, "k", new byte[] {1}, null);
    // A bare "k" is not a key=value selection, so delete answers -2 instead of a row count and
    // removes nothing.
    assertEquals(-2, delete(OWN, "k"));
    assertArrayEquals(new byte[] {1}, get(OWN, "k"));
    // A key that was never written reads as null rather than raising an error.
    assertNull(get(OWN, "missing"));
  }
}
