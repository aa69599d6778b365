package com.facebook.oxygen.common.packagecheck;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.secure.launcher.SecureIpcManager;

/**
 * Oxygen helper to launch installed applications through a broadcast.
 *
 * <p>Broadcast used to request the launch includes the {@link Intent#FLAG_INCLUDE_STOPPED_PACKAGES}
 * flag so that we can communicate with applications that are installed but haven't launched yet.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InstalledAppLauncher {

  private final Context context;
  private final InjectProvider<PackageManager> packageManager;

  public InstalledAppLauncher() {
    this.context = AppContextProvider.getContext();
    this.packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
  }

  /**
   * Factory for the injector. id, injectionContext and params are ignored, and every call builds a
   * new instance.
   */
  public static final InstalledAppLauncher create(
      int id, InjectionContext injectionContext, Object params) {
    return new InstalledAppLauncher();
  }

  /**
   * Attempts to launch application target package. Returns {@code true} if the package exists and
   * the signal was dispatched, {@code false} otherwise.
   */
  public boolean launchIfInstalled(LaunchTarget launchTarget) {
    // Checks installation first, so nothing is sent to a missing package or to one at version code
    // 1 or lower.
    if (!isInstalled(launchTarget.getPackageName())) {
      return false;
    }

    final Intent intent = new Intent();

    // {@code FLAG_INCLUDE_STOPPED_PACKAGES} will bypass package restriction and allow receiving
    // events for apps that are installed but haven't been started yet
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

    // The explicit component plus the target's action address a single receiver rather than any
    // app with a matching filter.
    intent.setAction(launchTarget.getAction());
    intent.setComponent(
        new ComponentName(launchTarget.getPackageName(), launchTarget.getClassName()));

    SecureIpcManager.getInstance().getLauncher().sendBroadcast2(intent, context);
    // True means the broadcast was handed off, not that the target received or handled it.
    return true;
  }

  /**
   * A missing package is reported as not installed instead of letting NameNotFoundException
   * escape.
   */
  private boolean isInstalled(String packageName) {
    final PackageInfo packageInfo;

    try {

      packageInfo =
          packageManager
              .get()
              .getPackageInfo(packageName, PackageManager.GET_META_DATA);

    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }

    // A version code of 1 or lower is not counted as installed
    return packageInfo.versionCode > 1;
  }
}
