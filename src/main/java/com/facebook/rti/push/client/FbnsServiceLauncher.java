/*
 * Builds an explicit start intent for the push service class inside the given package, tags it
 * with the triggering action and attaches the auth bundle from SecureContextHelper. It then starts
 * the service and turns a refusal or a thrown exception into false.
 */
package com.facebook.rti.push.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.debug.logging.DebugLog;
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper;

/**
 * Starts the push service of a package on behalf of a system event (boot, package change, kill
 * switch change, ...). The service takes "Orca.START", connects if it has registered apps and
 * otherwise stops again.
 */
public final class FbnsServiceLauncher {
  private static final String TAG = "FbnsServiceLauncher";
  public static final String ACTION_START = "Orca.START";
  public static final String EXTRA_CALLER = "caller";
  public static final String PUSH_SERVICE_CLASS =
      "com.facebook.oxygen.services.fbns.PreloadedFbnsService";

  private FbnsServiceLauncher() {}

  /** Returns whether the start request was accepted. */
  public static boolean launch(Context context, String sourceAction, String servicePackage) {
    // Setting both the component and the package means the intent can reach only that class inside
    // servicePackage.
    Intent intent =
        new SecureContextHelper.Builder()
            .setContext(context)
            .build()
            .appendAuthBundleToIntent(
                new Intent(ACTION_START)
                    .setComponent(new ComponentName(servicePackage, PUSH_SERVICE_CLASS))
                    .setPackage(servicePackage)
                    .putExtra(EXTRA_CALLER, sourceAction));
    try {
      // startService returns null when no such service exists, so a missing package or class gives
      // false without an exception.
      return context.startService(intent) != null;
    } catch (SecurityException | IllegalStateException e) {
      DebugLog.e(TAG, "Failed to start push service for " + sourceAction, e);
      return false;
    }
  }
}
