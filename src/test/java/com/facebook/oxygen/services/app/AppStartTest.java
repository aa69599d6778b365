/*
 * Checks the app's start chain. On a fresh install the device stays restricted, the push receivers
 * are still registered, the init gate stays closed and the terms flag component keeps its default.
 * After a start with accepted terms, restricted mode is off, the gate opens, the flag is enabled
 * and a foreground initializer has written a gate value into preferences. The third test drives
 * onBaseContextAttached directly with breakpad timestamps in preferences to check when a failed
 * load is retried.
 */
package com.facebook.oxygen.services.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag;
import com.facebook.oxygen.services.fbns.RegisteredMqttSystemBroadcastReceiver;
import com.facebook.preloads.platform.common.mode.restricted.RestrictedMode;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Job 1: the manifest's Application starts and runs its start chain. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @After
  public void endProcess() throws Exception {
    AppProcess.end();
  }

  private static boolean pushReceiverRegistered(Application app) {
    // The check scans the receivers registered at runtime with the shadow application, since the
    // push receiver is registered in code, not through the manifest.
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getBroadcastReceiver() instanceof RegisteredMqttSystemBroadcastReceiver) {
        return true;
      }
    }
    return false;
  }

  /** What other apps read as the terms state: the terms-accepted flag component's setting. */
  private static int termsFlag(Application app) {
    return app.getPackageManager()
        .getComponentEnabledSetting(new ComponentName(app, FBServicesTosAcceptedFlag.class));
  }

  @Test
  public void freshInstallStaysRestrictedAndStopsBeforeTheInitializers() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof FacebookServicesApplication);
    assertTrue(RestrictedMode.isEnabled(app));
    // With terms not accepted, the gate stays closed for the whole second of waiting.
    assertFalse(AppProcess.gateOpens(1000));
    // The restricted modes are applied whatever the terms state: the push receivers are registered.
    assertTrue(pushReceiverRegistered(app));
    // DEFAULT means the start never set the flag either way.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, termsFlag(app));
  }

  @Test
  public void startAfterTermsAcceptedRunsEveryInitializerAndOpensTheGate() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    assertFalse(RestrictedMode.isEnabled(app));
    assertTrue(AppProcess.gateOpens(20_000));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, termsFlag(app));
    // A foreground initializer copies a gate that no sync has fetched yet: it reads the declared default.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
        .getBoolean("fbns_blocker_should_block_on_16kb", false));
  }

  @Test
  public void failedBreakpadLoadIsRetriedOnlyAfterAGateSyncMoreThanADayPastTheAttempt() {
    FacebookServicesApplication app = (FacebookServicesApplication) RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // The attempt is at 1,000,000 ms. A gate sync at exactly attempt plus one day is not past the
    // day, so the first call must leave both values unchanged.
    long attempt = 1_000_000L;
    long day = TimeUnit.DAYS.toMillis(1);
    prefs.edit()
        .putBoolean("/breakpad/was_last_breakpad_loaded", false)
        .putLong("/breakpad/last_breakpad_load_attempt_timestamp", attempt)
        .putLong("/breakpad/gk_sync_timestamp", attempt + day)
        .commit();
    // The application is asked to attach its own context, which runs the breakpad check without
    // onCreate or accepted terms.
    app.onBaseContextAttached(app);
    assertEquals(attempt, prefs.getLong("/breakpad/last_breakpad_load_attempt_timestamp", -1));
    assertFalse(prefs.getBoolean("/breakpad/was_last_breakpad_loaded", true));

    // One millisecond past the day is enough: the retry runs, the attempt timestamp moves past
    // 1,000,000, and the load is recorded as successful.
    prefs.edit().putLong("/breakpad/gk_sync_timestamp", attempt + day + 1).commit();
    app.onBaseContextAttached(app);
    assertTrue(prefs.getLong("/breakpad/last_breakpad_load_attempt_timestamp", -1) > attempt);
    assertTrue(prefs.getBoolean("/breakpad/was_last_breakpad_loaded", false));
  }
}
