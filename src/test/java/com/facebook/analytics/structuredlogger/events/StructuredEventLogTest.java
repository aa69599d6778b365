/*
 * Tests the structured-event classes against Recorder, a fake that is both the LoggerFactory and
 * the EventLogger it returns. Each test builds an event through its Factory, sets fields with
 * chained setters, then checks what reached the recorder. That covers the module name and config
 * passed at creation, the logged key/value pairs, and how many flushes the final log or send
 * caused.
 */
package com.facebook.analytics.structuredlogger.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.EventPayload;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.stats.PackageInfo2;
import com.facebook.analytics.structuredlogger.stats.PackageInfoFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StructuredEventLogTest {

  /** Keeps what the events hand to their logger. */
  static final class Recorder implements LoggerFactory<Object>, EventLogger<Object> {
    /**
     * Keyed by field name, so a second log of the same key replaces the first value.
     */
    final Map<String, Object> fields = new HashMap<>();
    String module;
    Object config;
    /**
     * Starts true, and a test sets it to false to check that an event then refuses sampling.
     */
    boolean enabled = true;
    int flushes;

    /**
     * Records the module and config it was asked for and returns itself, so every later log call
     * lands in this recorder.
     */
    @Override public EventLogger createLogger(String moduleName, Object config) {
      this.module = moduleName;
      this.config = config;
      return this;
    }
    @Override public EventLogger createLogger(String moduleName) {
      return createLogger(moduleName, null);
    }
    @Override public void log(String key, EventPayload value) { fields.put(key, value); }
    @Override public void log(String key, Long value) { fields.put(key, value); }
    @Override public void log(String key, String value) { fields.put(key, value); }
    @Override public void log(String key, Integer value) { fields.put(key, value); }
    @Override public void log(String key, Boolean value) { fields.put(key, value); }
    @Override public void log(String key, Map value) { fields.put(key, value); }
    @Override public boolean isEnabled() { return enabled; }
    @Override public void flush() { flushes++; }
  }

  @Test
  public void exposureEventGoesToItsModuleAndIsSentOnLog() {
    Recorder recorder = new Recorder();
    MobileConfigExposureLog log = MobileConfigExposureLog.Factory.create(recorder, "high");

    assertTrue(log.shouldLog());
    // The test expects log() to write the set fields and flush exactly once.
    log.setDeviceId("ABC").setLogEvent("exposure").setUnitType(1L).setLoggingId("meta").log();

    assertEquals("mobile_config_exposure_log", recorder.module);
    assertEquals("high", recorder.config);
    assertEquals("ABC", recorder.fields.get("device_id"));
    assertEquals(1L, recorder.fields.get("unit_type"));
    assertEquals("meta", recorder.fields.get("logging_id"));
    assertEquals(1, recorder.flushes);
  }

  @Test
  public void eventOfDisabledLoggerIsNotSampled() {
    Recorder recorder = new Recorder();
    recorder.enabled = false;

    assertFalse(ChainedFieldLog.Factory.create(recorder).isSampled());
  }

  @Test
  public void unsetIntFieldIsLoggedAsNull() {
    Recorder recorder = new Recorder();
    // Integer.MIN_VALUE is passed as the unset marker, and the test expects that key to be logged
    // with a null value while 7 comes through unchanged.
    MqttClientNetworkTraceLog.Factory.create(recorder)
        .setStartService(Integer.MIN_VALUE)
        .setEndService(7)
        .setRawClientTsMs(5L)
        .log();

    assertTrue(recorder.fields.containsKey("start_service"));
    assertNull(recorder.fields.get("start_service"));
    assertEquals(7, recorder.fields.get("end_service"));
  }

  @Test
  public void periodicStatusSendsStatsAsPayload() {
    Recorder recorder = new Recorder();
    PackageInfo2 appStats = PackageInfoFactory.Factory.create().setVersionCode(42L).setPreloaded(true);

    ServicesPeriodicStatus.Factory.create(recorder).setAppStats(appStats).send();

    // The nested stats object arrives as an EventPayload, and toMap shows it under its logged
    // field names, for example version code 42 under fbs_vc.
    Map<?, ?> sent = ((EventPayload) recorder.fields.get("app_stats")).toMap();
    assertEquals(42L, sent.get("fbs_vc"));
    assertEquals(true, sent.get("fbs_is_preloaded"));
    assertEquals(1, recorder.flushes);
  }
}
