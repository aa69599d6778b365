package com.facebook.oxygen.common.system;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.inject.NullableSupplier;

class ConnectivityManagerProvider extends NullableSupplier<ConnectivityManager> {
  /**
   * Held as Object and cast on each getValue(). It must be a Context, or getValue() throws
   * ClassCastException outside the try in getConnectivityManager.
   */
  final Object context;

  ConnectivityManagerProvider(Object context) {
    this.context = context;
  }

  @Override
  public ConnectivityManager getValue() {
    return SystemServices.getConnectivityManager((Context) context);
  }
}
