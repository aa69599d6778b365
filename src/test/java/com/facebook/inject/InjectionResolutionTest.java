/*
 * Checks that binding ids resolve to working objects through both lookup paths, Ultralight and
 * InjectorRegistry, for named ids, a multibound set, optional bindings and a singleton. Each kind
 * is asserted by type or by identity rather than by content, and AppProcess.end is called after
 * the test.
 */
package com.facebook.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.net.ConnectivityManager;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.oxygen.common.providers.ProcessExitReasonReporter;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.fbns.DeviceIdStore;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkGuardScheduler;
import com.google.common.base.Optional;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ids resolve through Ultralight and InjectorRegistry to what the app's callers use. */
@RunWith(RobolectricTestRunner.class)
public class InjectionResolutionTest {

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  @Test
  public void namedIdSetOptionalAndSingletonResolve() {
    Application app = RuntimeEnvironment.getApplication();
    // Named ids: a system service is read through the context its caller gives; the guard
    // scheduler is what its worker reports to; the device id is the one DEVICE_ID_STORE keeps.
    assertTrue(
        Ultralight.getProvider(BindingIds.ALARM_MANAGER, app).get() instanceof AlarmManager);
    assertTrue(
        Ultralight.get(BindingIds.PERIODIC_WORK_GUARD_SCHEDULER)
            instanceof PeriodicWorkGuardScheduler);
    // DEVICE_ID is read first, and the later getOrCreateDeviceId call must return that same id
    // rather than make a new one.
    String deviceId = Ultralight.get(BindingIds.DEVICE_ID);
    assertEquals(
        ((DeviceIdStore) Ultralight.get(BindingIds.DEVICE_ID_STORE)).getOrCreateDeviceId(),
        deviceId);

    // Multibind set: the foreground initializers hold the process exit reporter.
    Set<ForegroundInitializer> initializers =
        InjectorRegistry.getSet(BindingIds.FOREGROUND_INITIALIZER_SET);
    boolean hasReporter = false;
    // The |= keeps hasReporter true once any initializer matches, so the iteration order of the
    // set does not matter.
    for (ForegroundInitializer initializer : initializers) {
      hasReporter |= initializer instanceof ProcessExitReasonReporter;
    }
    assertTrue(hasReporter);

    // Optional: present through its nullable supplier, absent where no binding is given.
    Optional<ConnectivityManager> connectivity =
        Ultralight.getOptional(BindingIds.CONNECTIVITY_MANAGER, null, app);
    // orNull gives null when the optional is absent, and instanceof on null is false, so this also
    // proves the optional is present.
    assertTrue(connectivity.orNull() instanceof ConnectivityManager);
    assertTrue(
        InjectorRegistry.getOptional(BindingIds.CONNECTIVITY_MANAGER).orNull()
            instanceof ConnectivityManager);
    // An id with no binding gives an absent Optional, not an exception.
    assertFalse(Ultralight.getOptional(BindingIds.RESTRICTED_MODE_BYPASS).isPresent());

    // Singleton: the registry keeps one object, while Ultralight calls the factory each time.
    assertSame(
        InjectorRegistry.getById(BindingIds.PROCESS_EXIT_REASON_LOGGER),
        InjectorRegistry.getById(BindingIds.PROCESS_EXIT_REASON_LOGGER));
    assertNotSame(
        Ultralight.get(BindingIds.PROCESS_EXIT_REASON_LOGGER),
        Ultralight.get(BindingIds.PROCESS_EXIT_REASON_LOGGER));
  }
}
