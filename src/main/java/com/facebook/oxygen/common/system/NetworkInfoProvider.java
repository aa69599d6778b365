package com.facebook.oxygen.common.system;

import android.net.NetworkInfo;

import com.facebook.inject.NullableSupplier;

/**
 * Queries the active network on every getValue(), so each call reflects the connection at that moment.
 */
class NetworkInfoProvider extends NullableSupplier<NetworkInfo> {
  @Override
  public NetworkInfo getValue() {
    return SystemServices.getActiveNetworkInfo();
  }
}
