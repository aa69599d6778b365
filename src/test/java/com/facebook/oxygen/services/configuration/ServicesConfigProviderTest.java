/*
 * Checks the configuration provider through its authority after a start with accepted terms.
 * Updates to device id and kill switches show up in the single state row and in the provider's
 * dump. Setting restricted_mode turns the terms flag component off (clearing user data) and back
 * on. Calls from other apps are refused unless they come from the services package with a trusted
 * signature. Each test registers the provider itself and ends the process afterwards.
 */
package com.facebook.oxygen.services.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import com.facebook.oxygen.sdk.signatures.TrustedSignatures;
import com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag;
import com.facebook.oxygen.services.app.AppProcess;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Job 2: the configuration provider through its authority, after a start with terms accepted. */
@RunWith(RobolectricTestRunner.class)
public class ServicesConfigProviderTest {
  private static final Uri URI = Uri.parse("content://com.facebook.services.configuration");

  private Application app;
  private ContentResolver resolver;

  @Before
  public void start() throws Exception {
    app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    // Robolectric reads the manifest's Application but not its providers: the provider is set up
    // under the manifest's authority.
    Robolectric.setupContentProvider(ServicesConfigProvider.class, URI.getAuthority());
    resolver = app.getContentResolver();
  }

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  /**
   * The provider returns one state row; every column is read as a string into ContentValues, so
   * numbers come back as "0" or "1".
   */
  private ContentValues stateRow() {
    ContentValues row = new ContentValues();
    try (Cursor cursor = resolver.query(URI, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      for (String column : cursor.getColumnNames()) {
        row.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
      }
    }
    return row;
  }

  @Test
  public void updatesShowInTheStateRowAndTheDump() {
    // Right after the accepted-terms start, restricted mode is off.
    assertEquals("0", stateRow().getAsString("restricted_mode"));

    ContentValues values = new ContentValues();
    values.put("device_id", "device-1");
    values.put("fbns_kill_switch", 1);
    values.put("priv_api_kill_switch", 1);
    values.put("identity_kill_switch", 1);
    // The update returns the number of columns it applied: four.
    assertEquals(4, resolver.update(URI, values, null, null));

    ContentValues row = stateRow();
    assertEquals("device-1", row.getAsString("device_id"));
    assertEquals("1", row.getAsString("fbns_kill_switch"));
    assertEquals("1", row.getAsString("priv_api_kill_switch"));
    assertEquals("1", row.getAsString("identity_kill_switch"));

    StringWriter dump = new StringWriter();
    // getLocalContentProvider gives the provider object in this process, so its dump can be
    // written to a StringWriter.
    resolver.acquireContentProviderClient(URI).getLocalContentProvider()
        .dump(null, new PrintWriter(dump, true), new String[0]);
    assertTrue(dump.toString().contains("priv api kill switch: true"));
    assertTrue(dump.toString().contains("restricted mode: false"));
  }

  @Test
  public void restrictedModeTurnsTheTermsFlagOffAndClearsDataAndBackOn() {
    PackageManager pm = app.getPackageManager();
    ComponentName flag = new ComponentName(app, FBServicesTosAcceptedFlag.class);
    ContentValues values = new ContentValues();
    values.put("restricted_mode", 1);
    // Turning restricted mode on disables the terms flag component and clears the app's user data,
    // which the shadow ActivityManager records.
    assertEquals(1, resolver.update(URI, values, null, null));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(flag));
    assertTrue(shadowOf(app.getSystemService(android.app.ActivityManager.class))
        .isApplicationUserDataCleared());

    values.put("restricted_mode", 0);
    assertEquals(1, resolver.update(URI, values, null, null));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(flag));

    // The same key with the String "0" is refused with IllegalArgumentException, so
    // restricted_mode must be put as an integer, not as text.
    values.put("restricted_mode", "0");
    try {
      resolver.update(URI, values, null, null);
      fail("a restricted_mode that is no integer is refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  /**
   * Installs a package with a single signature under the given uid, maps the uid to that package,
   * and sets the binder's calling uid, so the resolver calls that follow appear to come from that
   * app.
   */
  private void callFrom(int uid, String packageName, Signature signature) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.signatures = new Signature[] {signature};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.uid = uid;
    shadowOf(app.getPackageManager()).installPackage(info);
    shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
    ShadowBinder.setCallingUid(uid);
  }

  @Test
  public void otherAppsAreRefusedUnlessTheServicesPackageIsSignedWithATrustedSignature() {
    Signature trusted = TrustedSignatures.certificateOne;
    // A trusted signature under another package name is not enough.
    callFrom(10_101, "com.example.other", trusted);
    try {
      resolver.query(URI, null, null, null, null);
      fail("an untrusted caller is refused");
    } catch (SecurityException expected) {
    }
    ContentValues values = new ContentValues();
    values.put("device_id", "stolen");
    try {
      resolver.update(URI, values, null, null);
      fail("an untrusted caller is refused");
    } catch (SecurityException expected) {
    }

    // The same signature under the services package name is accepted, so the state row can be
    // read. It also shows that the refused update never wrote its device id.
    callFrom(10_102, "com.facebook.services", trusted);
    assertFalse("stolen".equals(stateRow().getAsString("device_id")));
  }
}
