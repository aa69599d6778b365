/*
 * Reports the installed version code of the running app by asking the package manager about the
 * app's own package on every call, so nothing is cached.
 */
package com.facebook.preloads.platform.common.version;

import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.inject.InjectionContext;

/** The version code of the installed app, read from the package manager on each call. */
public class VersionProvider {

  /**
   * Factory for the injector; its arguments are ignored and every call builds a new, stateless
   * instance.
   */
  public static final VersionProvider create(int id, InjectionContext context, Object opaque) {
    return new VersionProvider();
  }

  /** -1 when the app's own package can't be read. */
  public long getVersionCode() {
    try {
      return AppContextProvider.getApplication()
          .getPackageManager()
          .getPackageInfo(AppContextProvider.getApplication().getPackageName(), 0)
          .getLongVersionCode();
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }
}
