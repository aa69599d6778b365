/*
 * Reports whether the active network is connected, through one ConnectivityManager looked up from
 * the application context.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a usable network connection. */
public final class NetworkStateUtil {
  private static NetworkStateUtil instance;
  private final ConnectivityManager connectivityManager;

  private NetworkStateUtil(Context context) {
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static synchronized NetworkStateUtil getInstance(Context context) {
    if (instance == null) {
      instance = new NetworkStateUtil(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * getActiveNetworkInfo and NetworkInfo are deprecated platform calls, hence the suppression.
   */
  @SuppressWarnings("deprecation")
  public boolean isConnected() {
    // No connectivity service and no active network both count as not connected.
    NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    return info != null && info.isConnected();
  }
}
