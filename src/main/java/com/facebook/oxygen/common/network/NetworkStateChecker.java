/*
 * Reports whether the device has a connected active network by reading the optional NETWORK_INFO
 * binding. A SecurityException becomes an error report and a disconnected result.
 */
package com.facebook.oxygen.common.network;

import android.net.NetworkInfo;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class NetworkStateChecker {

  private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public static final NetworkStateChecker create(
      int injectorId, InjectionContext injectionContext, Object toInject) {
    return new NetworkStateChecker();
  }

  /** Returns true if there is an active connection */
  public boolean isConnected() {
    // Null info, whether the binding is absent or access threw, counts as not connected.
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.isConnected());
  }

  private NetworkInfo getActiveNetworkInfo() {
    try {
      return (NetworkInfo) Ultralight.getOptional(BindingIds.NETWORK_INFO).orNull();
    } catch (SecurityException e) {
      // The SecurityException is reported under a fixed category and then treated like an absent
      // network.
      errorReporter.get().report("OxpNetworkManager_NET_PERMISSION_DENIED", e);
      return null;
    }
  }
}
