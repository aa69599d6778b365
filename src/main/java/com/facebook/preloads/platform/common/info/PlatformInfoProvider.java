package com.facebook.preloads.platform.common.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

/**
 * Version of the installed app, read from the package manager on each call. Callers name it under
 * two packages; the other one extends this class.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PlatformInfoProvider {

  /** The app's version code (also its build id) and version name. */
  public static class PlatformInfo {
    public final int versionCode;
    public final int buildId;
    public final String versionName;

    public PlatformInfo(int versionCode, String versionName) {
      this.versionCode = versionCode;
      this.buildId = versionCode;
      this.versionName = versionName;
    }

    public int getVersionCode() {
      return versionCode;
    }

    public String getVersionName() {
      return versionName;
    }

    public String getAppVersion() {
      return versionName;
    }
  }

  public static final PlatformInfoProvider create(int unused, InjectionContext context, Object params) {
    return new PlatformInfoProvider();
  }

  @SuppressWarnings("deprecation")
  public PlatformInfo getPlatformInfo() {
    Context context = AppContextProvider.getAppContext();
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return new PlatformInfo(info.versionCode, info.versionName != null ? info.versionName : "");
    } catch (PackageManager.NameNotFoundException e) {
      // The app's own package is always installed; this cannot happen while it runs.
      throw new IllegalStateException(e);
    }
  }
}
