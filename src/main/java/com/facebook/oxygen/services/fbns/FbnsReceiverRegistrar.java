/*
 * Sets up FBNS at runtime. It installs a restricted-mode checker in TrustedCheckRegistry and
 * registers one shared receiver for connectivity, user-present and package-changed broadcasts,
 * gated by device and target API levels. Finally it installs TerminalInterceptor with the device
 * ID store. All filters deliver to the same static receiver.
 */
package com.facebook.oxygen.services.fbns;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.facebook.common.broadcast.receiver.ReceiverRegistrar;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.rti.common.trustedcheck.TrustedCheckRegistry;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
/**
 * Registers the broadcast receiver {@link
 * com.facebook.oxygen.services.fbns.RegisteredMqttSystemBroadcastReceiver} at runtime.
 */
public abstract class FbnsReceiverRegistrar {
  /**
   * One instance is shared by every registration, so all filtered broadcasts reach the same
   * object.
   */
  private static final RegisteredMqttSystemBroadcastReceiver receiver =
      new RegisteredMqttSystemBroadcastReceiver();

  /** Registers FBNS-related broadcast receivers. */
  public static void register(
      Context context,
      RestrictedModeController controller,
      DeviceIdStore deviceIdStore) {
    // The checker is installed before any receiver is registered, so broadcasts arriving right
    // after registration already see it.
    TrustedCheckRegistry.setChecker(new RestrictedModeCallback(controller));
    if (supportsConnectivityReceiver(context)) {
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      ReceiverRegistrar.register(context, receiver, filter);
    }

    if (supportsUserPresentReceiver(context)) {
      IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
      ReceiverRegistrar.register(
          context,
          receiver,
          filter);
      // This broadcast carries a package: URI, and an intent with data does not match a filter
      // that declares no scheme, so "package" is added here.
      filter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
      filter.addDataScheme("package");
      ReceiverRegistrar.register(context, receiver, filter);
    }
    TerminalInterceptor.install(deviceIdStore);
  }

  /** Whether both the device and the target SDK are at API level 24 or above. */
  private static boolean supportsConnectivityReceiver(Context context) {
    return meetsSdkRequirement(context, 24);
  }

  /** Whether both the device and the target SDK are at API level 26 or above. */
  private static boolean supportsUserPresentReceiver(Context context) {
    return meetsSdkRequirement(context, 26);
  }

  /**
   * Both checks must pass. For example, on an API 30 device with an app targeting 25, level 24 is
   * met but 26 is not, so only the connectivity receiver is registered.
   */
  private static boolean meetsSdkRequirement(Context context, int sdkRequirement) {
    return Build.VERSION.SDK_INT >= sdkRequirement
        && context.getApplicationInfo().targetSdkVersion >= sdkRequirement;
  }
}
