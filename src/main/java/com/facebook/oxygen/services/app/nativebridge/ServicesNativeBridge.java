/*
 * Static wrappers onto NativeBridge for reading restricted modes, registering an error reporter
 * under an int key, and applying a restricted mode; each forwards its arguments unchanged and
 * returns what NativeBridge returns.
 */
package com.facebook.oxygen.services.app.nativebridge;

import android.content.Context;

import com.facebook.di.NativeBridge;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;

public class ServicesNativeBridge {

  public static int[] getRestrictedModes() {
    return NativeBridge.getRestrictedModes();
  }

  public static void setErrorReporter(int key, ErrorReporter3 errorLogger) {
    NativeBridge.setErrorReporter(key, errorLogger);
  }

  public static void applyRestrictedMode(
      int mode, Context context, RestrictedModeController restrictedModeController) {
    NativeBridge.applyRestrictedMode(mode, context, restrictedModeController);
  }
}
