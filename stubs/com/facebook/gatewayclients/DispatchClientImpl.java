// Stand-in for the maker's gateway-clients library (com.facebook.gatewayclients): reports the
// default network's arrival and loss to a NetworkMonitor.Callback.
package com.facebook.gatewayclients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class DispatchClientImpl implements DispatchClient {
  private final NetworkMonitor.Callback callback;
  private ConnectivityManager connectivity;
  private ConnectivityManager.NetworkCallback networkCallback;

  public DispatchClientImpl(NetworkMonitor.Callback callback) {
    this.callback = callback;
  }

  @Override
  public void start(Context context) {
    ConnectivityManager cm =
        context == null
            ? null
            : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return;
    }
    connectivity = cm;
    networkCallback =
        new ConnectivityManager.NetworkCallback() {
          @Override
          public void onAvailable(Network network) {
            callback.onNetworkAvailable();
          }

          @Override
          public void onLost(Network network) {
            callback.onNetworkUnavailable();
          }
        };
    cm.registerDefaultNetworkCallback(networkCallback);
  }

  @Override
  public void stop() {
    if (networkCallback != null) {
      connectivity.unregisterNetworkCallback(networkCallback);
      networkCallback = null;
    }
  }
}
