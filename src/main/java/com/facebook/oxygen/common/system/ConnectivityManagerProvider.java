package com.facebook.oxygen.common.system;

import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.inject.NullableSupplier;

class ConnectivityManagerProvider extends NullableSupplier<ConnectivityManager> {
  /**
   * Held as Object and cast on each get(). It must be a Context, or get() throws
   * ClassCastException outside the try in getConnectivityManager.
   */
  final Object context;

  ConnectivityManagerProvider(Object context) {
    this.context = context;
  }

  @Override
  public ConnectivityManager get() {
    return SystemServices.getConnectivityManager((Context) context);
  }
}
