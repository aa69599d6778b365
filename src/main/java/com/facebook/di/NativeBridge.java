/*
 * Mode numbers map to plugins by explicit checks: any mode other than MODE_FBNS_DEVICE_ID is
 * rejected with IllegalArgumentException. Both operations go to the DeviceIdPlugin singleton.
 */
package com.facebook.di;

import android.content.Context;

import com.facebook.oxygen.common.errorreporting.core.OxpErrorReporter;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.services.app.plugins.fbns.DeviceIdPlugin;

/**
 * The app's plugins, each under a mode number: the application hands every mode its error
 * reporter, then applies its restricted-mode handling. The one plugin is the FBNS device id
 * plugin.
 */
public final class NativeBridge {
  public static final int MODE_FBNS_DEVICE_ID = 1;

  private static final int[] MODES = {MODE_FBNS_DEVICE_ID};

  public static int[] getRestrictedModes() {
    // Returns a copy, so a caller that changes the array cannot alter the list of modes.
    return MODES.clone();
  }

  public static void setErrorReporter(int mode, ErrorReporter3 errorReporter) {
    // Callers should pass only values taken from getRestrictedModes; any other value throws.
    if (mode != MODE_FBNS_DEVICE_ID) {
      throw new IllegalArgumentException("Unknown mode " + mode);
    }
    // The reporter must actually be an OxpErrorReporter, otherwise the cast throws
    // ClassCastException.
    DeviceIdPlugin.INSTANCE.configureErrorReporter((OxpErrorReporter) errorReporter);
  }

  public static void applyRestrictedMode(
      int mode, Context context, RestrictedModeController restrictedModeController) {
    if (mode != MODE_FBNS_DEVICE_ID) {
      throw new IllegalArgumentException("Unknown mode " + mode);
    }
    DeviceIdPlugin.INSTANCE.applyRestrictedMode(context, restrictedModeController);
  }

  private NativeBridge() {}
}
