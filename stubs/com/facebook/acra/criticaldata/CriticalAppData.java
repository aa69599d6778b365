// Stand-in for the maker's crash-reporting library (ACRA fork): data that must reach even reports
// written before the app is up. The device id is kept in the app's "acra_critical_data"
// preferences and put on every report from now on.
package com.facebook.acra.criticaldata;

import android.content.Context;

import com.facebook.acra.ErrorReporter;

public final class CriticalAppData {
  private CriticalAppData() {
  }

  public static void setDeviceId(Context context, String deviceId) {
    context.getSharedPreferences("acra_critical_data", Context.MODE_PRIVATE)
        .edit()
        .putString("DEVICE_ID", deviceId)
        .apply();
    ErrorReporter.putCustomData("DEVICE_ID", deviceId);
  }
}
