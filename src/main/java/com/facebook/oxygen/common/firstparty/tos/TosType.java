package com.facebook.oxygen.common.firstparty.tos;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enumeration of the various {@link TosType}s with their local ToS files and the packages they
 * manage.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public enum TosType {
  /**
   * Both entries pass true for the restricted-mode flag, so getExitingRestrictedModeTosTypes
   * currently returns every value, in this declaration order.
   */
  META_TOS(
      "unrestricted.mode",
      true,
      Arrays.asList(
          "com.facebook.katana",
          "com.facebook.wakizashi",
          "com.facebook.pages.app",
          "com.facebook.orca",
          "com.facebook.lite",
          "com.instagram.android",
          "com.instagram.barcelona",
          "com.instagram.lite",
          "com.facebook.stella"),
      "/appmanager/restricted_mode_reset/no_family_of_apps_installed_first_detected_time"),
  WA_TOS(
      "whatsapp.tos",
      true,
      Collections.singletonList("com.whatsapp"),
      "/appmanager/restricted_mode_reset/no_wa_installed_first_detected_time");

  private static final String TOS_FILES_DIR = "restricted_mode";

  // Path to the local ToS file.
  private final String mLocalTosPath;
  // Whether this ToS takes the user out of restricted mode.
  private final boolean mIsRestrictedModeExitingTos;
  // The pkg names/apps of managed app under this ToS.
  private final List<String> mManagedPackageNames;
  // Shared pref name that records when none of the corresponding managed apps was first detected
  // as installed.
  private final String mNoInstalledManagedAppsFirstDetectedSharedPrefName;

  private TosType(
      String localTosPath,
      boolean isRestrictedModeExitingTos,
      List<String> managedPackageNames,
      String noInstalledManagedAppsFirstDetectedSharedPrefName) {
    mLocalTosPath = localTosPath;
    mIsRestrictedModeExitingTos = isRestrictedModeExitingTos;
    mManagedPackageNames = managedPackageNames;
    mNoInstalledManagedAppsFirstDetectedSharedPrefName =
        noInstalledManagedAppsFirstDetectedSharedPrefName;
  }

  /**
   * The file sits in the app-private "restricted_mode" directory, which getDir creates if it is
   * absent. For example, META_TOS resolves to "unrestricted.mode" inside it.
   */
  public File getLocalTosFile(Context context) {
    File tosDir = context.getDir(TOS_FILES_DIR, Context.MODE_PRIVATE);
    return new File(tosDir, mLocalTosPath);
  }

  public boolean getIsRestrictedModeExitingTos() {
    return mIsRestrictedModeExitingTos;
  }

  public String getNoInstalledManagedAppsFirstDetectedSharedPrefName() {
    return mNoInstalledManagedAppsFirstDetectedSharedPrefName;
  }

  /**
   * Builds a new mutable list on each call, so callers may change it without affecting the enum.
   */
  public static List<TosType> getExitingRestrictedModeTosTypes() {
    final List<TosType> exitingRestrictedModeTosTypes = new ArrayList<>();
    for (TosType tosType : TosType.values()) {
      if (tosType.getIsRestrictedModeExitingTos()) {
        exitingRestrictedModeTosTypes.add(tosType);
      }
    }
    return exitingRestrictedModeTosTypes;
  }

  /**
   * Returns an immutable copy each time, so callers cannot change the list a constant was built
   * with.
   */
  public List<String> getManagedPackageNames() {
    return ImmutableList.copyOf(mManagedPackageNames);
  }

  /**
   * Returns the ToS type that manages the given package, or null if no ToS type manages it.
   */
  public static TosType fromPackageName(String packageName) {
    // The first match in declaration order wins. A package listed under two types always resolves
    // to the earlier one. A null name matches nothing and yields null.
    for (TosType tosType : TosType.values()) {
      if (tosType.getManagedPackageNames().contains(packageName)) {
        return tosType;
      }
    }
    return null;
  }
}
