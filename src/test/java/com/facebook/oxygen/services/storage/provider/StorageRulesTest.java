package com.facebook.oxygen.services.storage.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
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

/** The rules job 4 rests on: the value size limit, expiry eviction, malformed requests. */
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
    String key = "/mc/" + PackedLong.blockIndex(LEGACY_MODE) + "/" + PackedLong.lowerBits(LEGACY_MODE) + "/ov";
    prefs.edit().putBoolean(key, on).commit();
  }

  private PeriodicWork evictionJob() {
    for (Object job : Ultralight.<Object>getSet(BindingIds.BATTERY_JOBS)) {
      if (job instanceof FirstPartyStoragePeriodicCheck) {
        return (PeriodicWork) job;
      }
    }
    throw new AssertionError("eviction is no battery job");
  }

  @Test
  public void valueOverTheSizeLimitIsRefusedAndNotStored() throws Exception {
    put(SHARED, "limit", new byte[64 * 1024], null);
    try {
      put(SHARED, "over", new byte[64 * 1024 + 1], null);
      fail("stored a value over 64 KB");
    } catch (IllegalArgumentException expected) {
      // refused
    }
    assertEquals(64 * 1024, get(SHARED, "limit").length);
    assertNull(get(SHARED, "over"));
  }

  @Test
  public void expiredEntriesAreEvictedOnlyInLegacyMode() throws Exception {
    put(OWN, "old", new byte[] {1}, 1L);
    put(OWN, "fresh", new byte[] {2}, 60_000L);
    Thread.sleep(10);
    PeriodicWork job = evictionJob();

    onBinder(() -> { job.run(); return null; });
    assertArrayEquals(new byte[] {1}, get(OWN, "old"));

    overrideLegacyMode(true);
    onBinder(() -> { job.run(); return null; });
    assertNull(get(OWN, "old"));
    assertArrayEquals(new byte[] {2}, get(OWN, "fresh"));
  }

  @Test
  public void malformedRequestsAreRefused() throws Exception {
    put(OWN, "k", new byte[] {1}, null);
    assertEquals(-2, delete(OWN, "k"));
    assertArrayEquals(new byte[] {1}, get(OWN, "k"));
    assertNull(get(OWN, "missing"));
  }
}
