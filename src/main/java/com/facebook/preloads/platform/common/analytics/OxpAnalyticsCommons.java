/*
 * Gives analytics three package versions: the app manager's, this app's own and its installer's.
 * Each getter names a package and passes it to one shared lookup, which asks the package manager
 * again on every call, so nothing is cached and a change after an update shows on the next call. A
 * package that is absent or unnamed yields the same -1 and "unknown" pair.
 */
package com.facebook.preloads.platform.common.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.oxygen.sdk.constants.AppManagerPackage;

/**
 * Versions of the packages that analytics events are tagged with (bound to ANALYTICS_COMMONS): the
 * app manager, this services app, and the package that installed this app. Each is read from the
 * package manager when asked for.
 */
public class OxpAnalyticsCommons {

  /** Version code and name of one package; -1 and "unknown" when it can't be read. */
  public static final class PackageVersion {
    public final long versionCode;
    public final String versionName;

    PackageVersion(long versionCode, String versionName) {
      this.versionCode = versionCode;
      this.versionName = versionName;
    }
  }

  /**
   * Ignores its arguments; each call builds a new instance that holds no state.
   */
  public static final OxpAnalyticsCommons create(int id, InjectionContext context, Object opaque) {
    return new OxpAnalyticsCommons();
  }

  public PackageVersion getAppManagerInfo() {
    return versionOf(AppManagerPackage.PACKAGE_NAME);
  }

  public PackageVersion getServicesInfo() {
    return versionOf(AppContextProvider.getApplication().getPackageName());
  }

  public PackageVersion getInstallerInfo() {
    Context context = AppContextProvider.getApplication();
    // The installer name is null for an app with no recorded installer, which takes the null
    // branch of versionOf.
    return versionOf(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
  }

  private static PackageVersion versionOf(String packageName) {
    if (packageName == null) {
      return new PackageVersion(-1, "unknown");
    }
    try {
      PackageInfo info =
          AppContextProvider.getApplication().getPackageManager().getPackageInfo(packageName, 0);
      return new PackageVersion(info.getLongVersionCode(), info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      return new PackageVersion(-1, "unknown");
    }
  }
}
