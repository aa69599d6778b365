/*
 * Counts FBNS starts on a low-RAM device. The kill switch is reported active once the count within
 * the current 24-hour window exceeds 300 and a feature gate is on. The count and the window start
 * are kept in the push library's OXYGEN_FBNS_CONFIG preference store. Each decision is written to
 * the audit logger with the caller's package name. Every check on a low-RAM device increments the
 * count, so each call counts as one start.
 */
package com.facebook.oxygen.services.fbns;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.common.time.SystemClock2;

/**
 * To add a KillSwitch for FBNS in low memory devices.
 */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class LowMemoryKillSwitch {
  /**
   * Maximum allowed restart count for FBNS in a period of 24 hours
   */
  private static final int FBNS_LMK_RESTART_COUNT_LIMIT = 300;
  /**
   * Preference's name for tracking FBNS restart count in low memory devices
   */
  private static final String FBNS_LMK_DAILY_RESTART_COUNT_KEY = "FbnsLmkDailyRestartCount";
  /**
   * Preference's name for the time the FBNS restart count was last reset
   */
  private static final String FBNS_LMK_DAILY_RESTART_TIMER_KEY = "FbnsLmkDailyRestartTimer";
  private static final long ONE_DAY_IN_MILISECONDS = 86400000L; // 24 hours

  private InjectProvider<FeatureGates> gatekeeper;

  private ErrorReporter3 errorReporter;
  private InjectProvider<AuditLogger> eventLogger;
  private InjectProvider<PackageManager> packageManager;

  private Context context;

  /**
   * The error reporter is fetched now, while the audit logger, package manager and feature gates
   * are providers resolved on each get().
   */
  public LowMemoryKillSwitch(Context context) {
    this.context = context;
    errorReporter = InjectorRegistry.getById(BindingIds.ERROR_REPORTER);
    eventLogger = Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
    packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
    gatekeeper = Ultralight.getProvider(BindingIds.FEATURE_GATES);
  }

  @SuppressLint("CatchGeneralException")
  /**
   * Returns whether FBNS should not start on a low memory device because it was restarted too
   * often within a day.
   */
  public boolean isLowMemoryKillSwitchActive() {
    try {
      boolean isLowMemoryDevice = false;
      // With no ActivityManager the device is treated as normal-memory, so the switch stays off
      // without touching the count.
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (am == null) {
        return isLowMemoryDevice;
      }

      // Found low level ram device
      if (am.isLowRamDevice()) {
        // The count is bumped before the gate is read, so starts are tallied even while the gate
        // is off, and the switch fires on the next check if the gate is later enabled while the
        // count is past the limit.
        int restartCount = incrementRestartCount();
        isLowMemoryDevice = true;
        // For example, with the gate on, the 301st start in a window returns true while the 300th
        // is allowed; with the gate off, every start is logged as allowed.
        if (gatekeeper.get().isEnabled("preloaded_fbns_freq_restarts_on_low_mem_device_ks")
            && (isLowMemoryDevice && restartCount > FBNS_LMK_RESTART_COUNT_LIMIT)) {
          DebugLog.d(
              "LowMemoryDeviceKillSwitch", "service/handleLowMemDeviceKillSwitch/should_not_start");
          logState("FbnsLmdKillSwitchState", "rejected");
          return true;
        } else {
          logState("FbnsLmdKillSwitchState", "allowed");
        }
      }
      return false;
    } catch (Exception e) {
      errorReporter.softReport(
          "LowMemoryDeviceKillSwitch",
          "Exception while handling FBNS KS on low mem device",
          e);
      return false;
    }
  }

  /**
   * Returns the updated count for the current window, persisting the count on every call and the
   * window start only on reset.
   */
  private int incrementRestartCount() {
    PreferenceStore preferenceStore =
        FbnsConfig.getInstance()
            .getPreferencesManager(context)
            .create(
                context,
                "rti.mqtt." + RtiPreferencesKeys.OXYGEN_FBNS_CONFIG.getKey());
    // Fetch today's restart count
    int restartCount = preferenceStore.getInt(FBNS_LMK_DAILY_RESTART_COUNT_KEY, 0);
    // Reset restart count every 24 hours
    long currentTimestamp = SystemClock2.getInstance().now();
    // With no stored timer, the default 0 makes the difference equal the whole current timestamp,
    // so a first call normally opens a new window.
    long timeSinceCountReset =
        currentTimestamp - preferenceStore.getLong(FBNS_LMK_DAILY_RESTART_TIMER_KEY, 0L);
    // For example, a window started at time T resets on the first call after T + 86,400,000 ms,
    // and that call counts as 1.
    if (timeSinceCountReset > ONE_DAY_IN_MILISECONDS) {
      restartCount = 1;
      // Resetting timer
      preferenceStore.edit().putLong(FBNS_LMK_DAILY_RESTART_TIMER_KEY, currentTimestamp).commit();
    } else {
      restartCount += 1;
    }
    preferenceStore.edit().putInt(FBNS_LMK_DAILY_RESTART_COUNT_KEY, restartCount).commit();
    return restartCount;
  }

  @SuppressLint("CatchGeneralException")
  private void logState(String type, String description) {
    try {
      // Uses the binder calling UID, so the name is that of the caller of the current incoming
      // IPC, or this process's own UID when not handling one.
      String packageName = packageManager.get().getNameForUid(Binder.getCallingUid());
      eventLogger
          .get()
          .log(
              "LowMemoryDeviceKillSwitch",
              packageName,
              type,
              description);
    } catch (Exception e) {
      // Reporting is itself guarded, so logging can never throw out of the kill-switch check.
      try {
        errorReporter.softReport(
            "LowMemoryDeviceKillSwitch",
            "Exception when getting process name",
            e);
      } catch (Exception e2) {
        // Unable to log state, just ignore
      }
    }
  }
}
