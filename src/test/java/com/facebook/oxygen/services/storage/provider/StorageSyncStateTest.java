/*
 * Robolectric tests that start the app process with a settings provider under
 * FirstPartySettings.AUTHORITY that answers whether terms are accepted. Each test then reads the
 * enabled state of StorageProvider and SharedStorageProvider from the package manager.
 * beforeStart, an override of a StorageProviderCalls hook, installs that provider and writes the
 * flag override. For tests whose names start with termsNotAccepted, it also enables both providers
 * and switches the answer to 0. The static answer is shared between the provider and the tests,
 * and it is set back to 1 after each test.
 */
package com.facebook.oxygen.services.storage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.FirstPartySettings;
import com.facebook.oxygen.services.tos.TosStateListener;
import com.facebook.packing.PackedLong;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start turns the storage providers on or off by their flags once the app manager says the
 * terms are accepted, and off when it says they are not; declining the main terms clears the
 * storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSyncStateTest extends StorageProviderCalls {
  /** PlatformFlags.isStorageProviderEnabled. */
  private static final long OWN_PROVIDER_ENABLED = 4611715097776095232L;

  /**
   * Gives beforeStart the running test's name, which selects the termsNotAccepted setup.
   */
  @Rule public final TestName test = new TestName();

  /** The app manager's settings provider, answering whether its terms are accepted. */
  public static class AppManagerSettings extends ContentProvider {
    /** The app manager's answer: 1 when its terms are accepted, 0 when not. */
    static volatile int termsAccepted = 1;

    @Override public boolean onCreate() { return true; }
    /**
     * Returns one row holding termsAccepted whatever the uri or selection. The caller must ask for
     * exactly one column, because MatrixCursor.addRow rejects a row whose length differs from the
     * column count.
     */
    @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(columns);
      cursor.addRow(new Object[] {termsAccepted});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Override
  void beforeStart(Application app) {
    PackageInfo appManager = new PackageInfo();
    appManager.packageName = "com.facebook.appmanager";
    shadowOf(app.getPackageManager()).installPackage(appManager);
    ProviderInfo settings = new ProviderInfo();
    settings.packageName = appManager.packageName;
    settings.name = AppManagerSettings.class.getName();
    settings.authority = FirstPartySettings.AUTHORITY;
    shadowOf(app.getPackageManager()).addOrUpdateProvider(settings);
    // Creates and attaches the provider so that queries to the authority reach AppManagerSettings.
    // The ProviderInfo above makes the provider resolvable as part of the app manager package.
    Robolectric.setupContentProvider(AppManagerSettings.class, FirstPartySettings.AUTHORITY);
    // Writes false under the key built from the flag's block index and lower bits. The first test
    // relies on this to see StorageProvider disabled while SharedStorageProvider stays enabled.
    SharedPreferences prefs = InjectorRegistry.getById(BindingIds.SHARED_PREFERENCES);
    prefs.edit().putBoolean("/mc/" + PackedLong.blockIndex(OWN_PROVIDER_ENABLED) + "/"
        + PackedLong.lowerBits(OWN_PROVIDER_ENABLED) + "/ov", false).commit();
    if (test.getMethodName().startsWith("termsNotAccepted")) {
      // An earlier start left both providers on; the app manager now answers not accepted.
      for (Class<?> provider : new Class<?>[] {StorageProvider.class, SharedStorageProvider.class}) {
        // Both providers are enabled explicitly, so the DISABLED states asserted later can only
        // come from the start reacting to the 0 answer.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, provider),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
      }
      AppManagerSettings.termsAccepted = 0;
    }
  }

  @After
  public void end() throws Exception {
    // termsAccepted is static and outlives a single test, so it goes back to 1 before the next
    // test's setup runs.
    AppManagerSettings.termsAccepted = 1;
    endProcess();
  }

  /**
   * Reads the explicit enabled setting. A component that was never set returns
   * COMPONENT_ENABLED_STATE_DEFAULT, so the ENABLED and DISABLED asserts show that the start wrote
   * these states.
   */
  private static int state(Class<?> provider) {
    Application app = RuntimeEnvironment.getApplication();
    return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, provider));
  }

  @Test
  public void providersFollowTheirFlagsAndDeclineClearsTheStorage() throws Exception {
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(StorageProvider.class));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(SharedStorageProvider.class));

    // A value is stored first, so the null read afterwards shows that the decline removed existing
    // data rather than finding nothing.
    put(SHARED, "k", new byte[] {1}, null);
    for (TosStateListener listener :
        InjectorRegistry.<TosStateListener>getSet(BindingIds.TOS_STATE_LISTENERS)) {
      // Every registered listener is told that the metaTos terms were declined (false), with the
      // call run through onBinder.
      onBinder(() -> { listener.onTosStateChanged(TosTypes.metaTos, false); return null; });
    }
    assertNull(get(SHARED, "k"));
  }

  @Test
  public void termsNotAcceptedAtTheAppManagerDisablesBothProvidersAtTheStart() throws Exception {
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(StorageProvider.class));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(SharedStorageProvider.class));
  }
}
