/*
 * Starts the Breakpad crash reporter unless BreakpadBlockerChecker says to block it or it is
 * already running, and then turns on the JVM stream. The isActive check makes repeated calls
 * harmless.
 */
package com.facebook.oxygen.services.common.preloadsbreakpad;

import android.content.Context;

import com.facebook.breakpad.BreakpadManager;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker.BreakpadBlockerChecker;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PreloadsBreakpadWrapper {
  public static void start(Context context) {
    if (BreakpadBlockerChecker.shouldBlock(context)) {
      return;
    }

    if (BreakpadManager.isActive()) {
      DebugLog.d("PreloadsBreakpadWrapper", "Breakpad manager is already active");
      return;
    }

    DebugLog.d("PreloadsBreakpadWrapper", "Starting breakpad manager");
    BreakpadManager.start(context);
    enableJvmStream();
  }

  private static void enableJvmStream() {
    // A failure here is logged and swallowed, so the stream step never undoes a start that
    // succeeded and never makes it look failed.
    try {
      BreakpadManager.setJvmStreamEnabled(true);
      DebugLog.d("PreloadsBreakpadWrapper", "Enabling java stream");
    } catch (Throwable error) {
      DebugLog.d("PreloadsBreakpadWrapper", "Error enabling jvm stream", error);
    }
  }
}
