/*
 * Wraps receiver, alarm and package-manager calls in try/catch. Each failure goes through
 * report(), which logs a warning and, when a reporter was given, files a soft error. Most methods
 * then answer false or null, while setAlarm rethrows.
 */
package com.facebook.rti.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.facebook.common.errorreporting.SoftErrorReporter;
import com.facebook.debug.logging.DebugLog;

/**
 * Calls system services that may throw (dead system server, security exceptions, too many
 * receivers or alarms) and turns a failure into a false or null result plus a soft report.
 */
public class GracefulSystemMethodHelper {
  private static final String TAG = "GracefulSystemMethodHelper";
  private final SoftErrorReporter reporter;

  public GracefulSystemMethodHelper(SoftErrorReporter reporter) {
    this.reporter = reporter;
  }

  /** Reports a failed call; subclasses may filter. */
  protected void report(String category, String message, Throwable cause) {
    DebugLog.warn(TAG, category + ": " + message, cause);
    // A null reporter is allowed; failures are then only logged.
    if (reporter != null) {
      reporter.softReport(category, message, cause);
    }
  }

  public boolean registerReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      String broadcastPermission,
      Handler handler,
      boolean exported) {
    try {
      context.registerReceiver(
          receiver,
          filter,
          broadcastPermission,
          handler,
          exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
      return true;
    } catch (RuntimeException e) {
      report("registerReceiver", "Failed to register receiver", e);
      return false;
    }
  }

  public boolean unregisterReceiver(Context context, BroadcastReceiver receiver) {
    try {
      // Unregistering a receiver that is not registered throws IllegalArgumentException, which
      // lands in the catch and returns false.
      context.unregisterReceiver(receiver);
      return true;
    } catch (RuntimeException e) {
      report("unregisterReceiver", "Failed to unregister receiver", e);
      return false;
    }
  }

  /** Throws what AlarmManager throws, after reporting it, so the caller can undo its state. */
  public void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
    try {
      // Exact and allowed while idle, so the alarm can fire during Doze.
      alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
    } catch (RuntimeException e) {
      report("setAlarm", "Failed to set alarm", e);
      throw e;
    }
  }

  public void cancelPendingAlarm(AlarmManager alarmManager, PendingIntent operation) {
    // A null PendingIntent means nothing to cancel, so AlarmManager is never called.
    if (operation == null) {
      return;
    }
    try {
      alarmManager.cancel(operation);
    } catch (RuntimeException e) {
      report("cancelAlarm", "Failed to cancel alarm", e);
    }
  }

  /** The package's info, or null when it is not installed or the lookup failed. */
  public PackageInfo getPackageInfo(Context context, String packageName, int flags) {
    try {
      return context.getPackageManager().getPackageInfo(packageName, flags);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package is an expected outcome and is not reported; other runtime failures are.
      return null;
    } catch (RuntimeException e) {
      report("getPackageInfo", "Failed to read package " + packageName, e);
      return null;
    }
  }
}
