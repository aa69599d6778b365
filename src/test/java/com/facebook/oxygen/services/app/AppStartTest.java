package com.facebook.oxygen.services.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.component.lifecycle.BaseApplication;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.storage.TosFileStore;
import com.facebook.oxygen.common.init.InitGate;
import com.facebook.oxygen.services.fbns.RegisteredMqttSystemBroadcastReceiver;
import com.facebook.preloads.platform.common.mode.restricted.RestrictedMode;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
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

  /**
   * Robolectric builds one Application per test in one process: what the app keeps per process
   * (its one instance, the injected singletons, the cached terms state) ends with each test.
   */
  @After
  public void endProcess() throws Exception {
    Field created = BaseApplication.class.getDeclaredField("instanceCreated");
    created.setAccessible(true);
    created.setBoolean(null, false);
    Field singletons = InjectorRegistry.class.getDeclaredField("instances");
    singletons.setAccessible(true);
    ((Map<?, ?>) singletons.get(null)).clear();
    Field terms = TosFileStore.class.getDeclaredField("instance");
    terms.setAccessible(true);
    terms.set(null, null);
  }

  private static boolean gateOpens(long millis) throws InterruptedException {
    InitGate gate = (InitGate) InjectorRegistry.getById(BindingIds.INIT_GATE);
    CountDownLatch open = new CountDownLatch(1);
    Thread waiter = new Thread(() -> { gate.await(); open.countDown(); });
    waiter.setDaemon(true);
    waiter.start();
    for (long waited = 0; waited < millis && open.getCount() > 0; waited += 50) {
      shadowOf(Looper.getMainLooper()).idle();
      open.await(50, TimeUnit.MILLISECONDS);
    }
    return open.getCount() == 0;
  }

  private static boolean pushReceiverRegistered(Application app) {
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getBroadcastReceiver() instanceof RegisteredMqttSystemBroadcastReceiver) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void freshInstallStaysRestrictedAndStopsBeforeTheInitializers() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof FacebookServicesApplication);
    assertTrue(RestrictedMode.isEnabled(app));
    assertFalse(gateOpens(1000));
    // The restricted modes are applied whatever the terms state: the push receivers are registered.
    assertTrue(pushReceiverRegistered(app));
  }

  @Test
  public void startAfterTermsAcceptedRunsEveryInitializerAndOpensTheGate() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    TosFileStore.getInstance().writeAcceptanceFile(TosTypes.getEnabledTypes().get(0));
    assertFalse(RestrictedMode.isEnabled(app));
    app.onCreate(); // the next start of the process
    assertTrue(gateOpens(20_000));
  }

  @Test
  public void failedBreakpadLoadIsRetriedOnlyAfterAGateSyncMoreThanADayPastTheAttempt() {
    FacebookServicesApplication app = (FacebookServicesApplication) RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    long attempt = 1_000_000L;
    long day = TimeUnit.DAYS.toMillis(1);
    prefs.edit()
        .putBoolean("/breakpad/was_last_breakpad_loaded", false)
        .putLong("/breakpad/last_breakpad_load_attempt_timestamp", attempt)
        .putLong("/breakpad/gk_sync_timestamp", attempt + day)
        .commit();
    app.onBaseContextAttached(app);
    assertEquals(attempt, prefs.getLong("/breakpad/last_breakpad_load_attempt_timestamp", -1));
    assertFalse(prefs.getBoolean("/breakpad/was_last_breakpad_loaded", true));

    prefs.edit().putLong("/breakpad/gk_sync_timestamp", attempt + day + 1).commit();
    app.onBaseContextAttached(app);
    assertTrue(prefs.getLong("/breakpad/last_breakpad_load_attempt_timestamp", -1) > attempt);
    assertTrue(prefs.getBoolean("/breakpad/was_last_breakpad_loaded", false));
  }
}
