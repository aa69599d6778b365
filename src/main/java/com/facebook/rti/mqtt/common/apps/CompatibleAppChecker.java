/*
 * Answers which packages the push service serves by reading the config's trusted set on every
 * call, so a config change shows up on the next call. It also sorts those packages by install
 * state and enabled state through PackageManager.
 */
package com.facebook.rti.mqtt.common.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.rti.common.config.FbnsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The apps the push service works for: the trusted packages of the FBNS config. Only these may
 * register, and only their package events restart the service.
 */
public final class CompatibleAppChecker {
  private CompatibleAppChecker() {}

  public static Set<String> getCompatiblePackages() {
    return FbnsConfig.getInstance().getTrustedPackages();
  }

  public static boolean isCompatible(String packageName) {
    // The null check comes first because Set.contains may throw on null for sets that forbid null
    // elements.
    return packageName != null && getCompatiblePackages().contains(packageName);
  }

  public static boolean isCompatibleApp(String packageName) {
    return isCompatible(packageName);
  }

  /**
   * Fills valid with the compatible packages installed on the device, and enabled with those of
   * them that are enabled.
   */
  public static void collectCompatibleApps(
      Context context, List<String> valid, List<String> enabled) {
    PackageManager packageManager = context.getPackageManager();
    // The loop runs over a snapshot list, so the package lookups do not iterate the config's set
    // directly.
    for (String packageName : new ArrayList<>(getCompatiblePackages())) {
      ApplicationInfo info;
      try {
        info = packageManager.getApplicationInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        continue;
      }
      // A package is added to valid before its enabled flag is read, so enabled is always a subset
      // of valid. Both lists are only appended to, never cleared.
      valid.add(packageName);
      if (info.enabled) {
        enabled.add(packageName);
      }
    }
  }
}
