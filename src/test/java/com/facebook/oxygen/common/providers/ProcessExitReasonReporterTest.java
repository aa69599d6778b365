/*
 * Checks that the process-exit reporter logs each exit of the app's process through the structured
 * logger exactly once. On the first start it logs only the newest recorded exit; afterwards it
 * logs the exits newer than the last one logged, oldest first, up to ten. A Recorder is put into
 * the injector registry by reflection before the start, so the reporter resolves it as the
 * structured logger; each flush turns the collected fields into one event in sent. The exit helper
 * adds crash records to the shadow ActivityManager, and exitEvents and sentExitTimes read back
 * only this reporter's events.
 */
package com.facebook.oxygen.common.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.EventPayload;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.di.BindingIds;
import com.facebook.inject.IdGenerator;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.oxygen.services.app.AppProcess;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

/** The start's process exit reporter logs each new exit of the app's processes once. */
@RunWith(RobolectricTestRunner.class)
public class ProcessExitReasonReporterTest {

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  /** The events the app sends through its structured logger, each as its fields. */
  private final List<Map<String, Object>> sent = new ArrayList<>();

  /**
   * The recorder serves as both the factory and the logger. createLogger writes the module name
   * into the current map and returns the recorder itself, so every field logged between
   * createLogger and flush forms one event.
   */
  private final class Recorder implements LoggerFactory<Object>, EventLogger<Object> {
    private Map<String, Object> fields = new HashMap<>();
    @Override public EventLogger createLogger(String module, Object config) {
      fields.put("module", module);
      return this;
    }
    @Override public EventLogger createLogger(String module) { return createLogger(module, null); }
    @Override public void log(String key, EventPayload value) { fields.put(key, value); }
    @Override public void log(String key, Long value) { fields.put(key, value); }
    @Override public void log(String key, String value) { fields.put(key, value); }
    @Override public void log(String key, Integer value) { fields.put(key, value); }
    @Override public void log(String key, Boolean value) { fields.put(key, value); }
    @Override public void log(String key, Map value) { fields.put(key, value); }
    @Override public boolean isEnabled() { return true; }
    /**
     * flush stores the current map and starts a new one, so the next event never writes into one
     * that has already been sent.
     */
    @Override public void flush() { sent.add(fields); fields = new HashMap<>(); }
  }

  private List<Map<String, Object>> exitEvents() {
    List<Map<String, Object>> events = new ArrayList<>();
    for (Map<String, Object> event : sent) {
      // Other modules also log through the recorder during the start. Filtering by module keeps
      // their events out of the counts.
      if ("oxygen_process_exit_reason".equals(event.get("module"))) {
        events.add(event);
      }
    }
    return events;
  }

  private List<Object> sentExitTimes() {
    List<Object> times = new ArrayList<>();
    for (Map<String, Object> event : exitEvents()) {
      times.add(event.get("exit_time"));
    }
    return times;
  }

  /**
   * Each call records one crash exit of the app's own process at the given timestamp, in the
   * shadow's list of exit infos.
   */
  private static void exit(Application app, long timestamp) {
    shadowOf(app.getSystemService(ActivityManager.class))
        .addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName())
                .setReason(ApplicationExitInfo.REASON_CRASH)
                .setTimestamp(timestamp)
                .build());
  }

  @Test
  public void firstRunLogsTheNewestExitThenEachNewExitOnceOldestFirstUpToTen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The registry's structured logger is a recorder of what the app sends.
    Field instances = InjectorRegistry.class.getDeclaredField("instances");
    instances.setAccessible(true);
    ((Map<Integer, Object>) instances.get(null))
        .put(IdGenerator.keyFor(BindingIds.STRUCTURED_LOGGER), new Recorder());
    exit(app, 100);
    exit(app, 200);

    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    // Exits at 100 and 200 exist on the first run, and only the newest one, 200, is sent.
    assertEquals(Arrays.asList(200L), sentExitTimes());
    assertEquals(Ultralight.get(BindingIds.DEVICE_ID), exitEvents().get(0).get("deviceid"));
    assertEquals(app.getPackageName(), exitEvents().get(0).get("package_name"));

    // Twelve new exits: past the cap of ten, the ten newest are logged, oldest first.
    List<Object> expected = new ArrayList<>(Arrays.asList(200L));
    // The loop adds twelve exits, 301 through 312. Only 303 to 312 are expected after 200: with a
    // cap of ten, the two oldest (301 and 302) are dropped and the rest arrive in ascending order.
    for (long time = 301; time <= 312; time++) {
      exit(app, time);
      if (time > 302) {
        expected.add(time);
      }
    }
    for (ForegroundInitializer initializer :
        InjectorRegistry.<ForegroundInitializer>getSet(BindingIds.FOREGROUND_INITIALIZER_SET)) {
      if (initializer instanceof ProcessExitReasonReporter) {
        // The reporter is run twice in a row. The second run finds no exit newer than 312, so the
        // list staying equal to expected shows that nothing is logged twice.
        initializer.initialize();
        initializer.initialize();
      }
    }
    assertEquals(expected, sentExitTimes());
  }
}
