/*
 * Periodic job that launches first-party apps named in the intent list, once per installed
 * version. For each parsed LaunchTarget it looks up the installed version code and skips packages
 * that are not installed, have version code 1, or whose version is already recorded in
 * SharedPreferences. It launches the rest and records their version under a per-package key. If at
 * least one launch happened, it reads the intent data again with resync requested.
 */
package com.facebook.oxygen.services.firstparty;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.packagecheck.InstalledAppLauncher;
import com.facebook.oxygen.common.packagecheck.LaunchTarget;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;

import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyTriggerScheduler implements PeriodicWork {
  private final InjectProvider<FirstPartyDataStore> dataStore;
  private final InjectProvider<FirstPartyIntentDataParser> intentParser;
  private final InjectProvider<InstalledAppLauncher> installer;
  private final InjectProvider<SharedPreferences> prefs;
  private final InjectProvider<PackageManager> packageManager;

  public static final FirstPartyTriggerScheduler create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FirstPartyTriggerScheduler();
  }

  public FirstPartyTriggerScheduler() {
    this.dataStore = Ultralight.getProvider(BindingIds.FIRST_PARTY_DATA_STORE);
    this.intentParser = Ultralight.getProvider(BindingIds.FIRST_PARTY_INTENT_DATA_PARSER);
    this.installer = InjectorRegistry.getProvider(BindingIds.INSTALLED_APP_LAUNCHER);
    this.prefs = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    this.packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
  }

  @Override
  public String getName() {
    return "FirstPartyTriggerScheduler";
  }

  @Override
  public void run() {
    List<LaunchTarget> parsedIntents = this.intentParser.get().parseIntents();
    if (parsedIntents == null || parsedIntents.isEmpty()) {
      return;
    }
    boolean intentApplied = false;
    for (LaunchTarget intent : parsedIntents) {
      Integer versionCode = getVersionCode(intent.getPackageName());
      // A package that is not installed gives null and is skipped before shouldSkip, which unboxes
      // the version.
      if (versionCode == null || shouldSkip(intent, versionCode)) {
        continue;
      }
      // The launch call's result is not checked. The version is recorded right after, so this
      // package is not launched again until its version code changes.
      this.installer.get().launchIfInstalled(intent);
      markTriggered(intent.getPackageName(), versionCode);
      intentApplied = true;
    }
    if (intentApplied) {
      // The returned data is discarded; the call is made only for its resync request.
      this.dataStore.get().getIntentData(true);
    }
  }

  private boolean shouldSkip(LaunchTarget intent, Integer versionCode) {
    // Auto-unboxing is safe here because run() rules out null before calling.
    if (versionCode == 1) {
      // Packages with version code 1 are never triggered.
      return true;
    } else {
      // Example: installed version 42 with 42 stored is skipped, while 41 stored or no key at all
      // lets the launch go ahead.
      boolean alreadyTriggered = isTriggered(intent.getPackageName(), versionCode);
      return alreadyTriggered;
    }
  }

  /**
   * Returns null when PackageManager does not know the package; otherwise it returns the int
   * versionCode field, boxed.
   */
  private Integer getVersionCode(String packageName) {
    PackageInfo info;
    try {
      info = packageManager.get().getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    return info.versionCode;
  }

  /**
   * A missing key means the package was never triggered. contains() is checked first so the 0
   * default of getInt is never compared, which keeps a real version code of 0 from matching an
   * absent key.
   */
  private boolean isTriggered(String packageName, int versionCode) {
    String key = "/services/trigger_first_party/" + packageName;
    boolean keyExists = prefs.get().contains(key);
    if (!keyExists) {
      return false;
    }
    int existingVersion = prefs.get().getInt(key, 0);
    return versionCode == existingVersion;
  }

  /**
   * The key must match the one built in isTriggered. Any earlier version for the package is
   * overwritten, and apply() writes asynchronously.
   */
  private void markTriggered(String packageName, Integer versionCode) {
    String key = "/services/trigger_first_party/" + packageName;
    prefs.get().edit().putInt(key, versionCode).apply();
  }
}
