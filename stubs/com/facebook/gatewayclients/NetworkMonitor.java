// Stand-in for the maker's gateway-clients library (com.facebook.gatewayclients): the network
// state callback its dispatch client reports to.
package com.facebook.gatewayclients;

public interface NetworkMonitor {
  interface Callback {
    void onNetworkStateChange(int networkEnum);

    void onNetworkAvailable();

    void onNetworkUnavailable();
  }
}
