/*
 * Stateless check of PackageInfo flags; create returns a fresh instance each time.
 */
package com.facebook.oxygen.common.packages.info;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

/** Reads facts about an installed package from its PackageInfo. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageInfoHelper {

  public static final PackageInfoHelper create(int id, InjectionContext context, Object opaque) {
    return new PackageInfoHelper();
  }

  /**
   * Whether the package shipped with the system image: a system app, or an update of one.
   */
  public boolean isPreloaded(PackageInfo packageInfo) {
    ApplicationInfo info = packageInfo.applicationInfo;
    // A PackageInfo without applicationInfo counts as not preloaded.
    if (info == null) {
      return false;
    }
    // Either bit is enough; a user-installed app has neither and gives false.
    return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
  }
}
