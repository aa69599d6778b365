/*
 * Maps the active network to a fixed label, checking validation before transport type.
 */
package com.facebook.rti.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** A short text of the device's connectivity, for the push service's start report. */
public final class ConnectivityUtil {
  private ConnectivityUtil() {}

  /** "no_context", "no_network", "unvalidated", "wifi", "cellular", "ethernet" or "other". */
  public static String getConnectivityStatus(Context context) {
    if (context == null) {
      return "no_context";
    }
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkCapabilities capabilities =
        manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    if (capabilities == null) {
      return "no_network";
    }
    // Checked before transport, so an unvalidated Wi-Fi network reads unvalidated, not wifi.
    if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
      return "unvalidated";
    }
    // Transports are tested in order, so a network with both Wi-Fi and cellular reads wifi.
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
      return "wifi";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
      return "cellular";
    }
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
      return "ethernet";
    }
    return "other";
  }
}
