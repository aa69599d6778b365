// Stand-in for the maker's gateway-clients library (com.facebook.gatewayclients): whether the
// device has a connected network.
package com.facebook.gatewayclients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkConnectivity {
  private NetworkConnectivity() {}

  @SuppressWarnings("deprecation")
  public static boolean isConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
