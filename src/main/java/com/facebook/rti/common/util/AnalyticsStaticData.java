/*
 * Captures the package name at construction. On each addTo call it writes six fixed keys into the
 * given map, replacing any values already there. os_ver is the numeric API level, for example
 * "33", and build_num is the version code as text.
 */
package com.facebook.rti.common.util;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/** Values added to every push analytics event: app version, device and OS. */
public final class AnalyticsStaticData {
  private final String packageName;
  private final AppBuildInfo versionInfo;
  private final String deviceId;

  public AnalyticsStaticData(Context context, AppBuildInfo versionInfo, String deviceId) {
    this.packageName = context.getPackageName();
    this.versionInfo = versionInfo;
    this.deviceId = deviceId;
  }

  public void addTo(Map<String, String> extras) {
    extras.put("pkg", packageName);
    extras.put("app_ver", versionInfo.getVersionName());
    extras.put("build_num", versionInfo.getBuildNumber());
    extras.put("device_id", deviceId);
    extras.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
    extras.put("model", Build.MODEL);
  }
}
