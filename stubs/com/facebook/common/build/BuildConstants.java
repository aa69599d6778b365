// Stand-in for the maker's general build-constants library (com.facebook.common.build): values the
// build system fixes at build time. This build is a release build, not an internal one.
package com.facebook.common.build;

public final class BuildConstants {
  private static final boolean DEBUG_BUILD = false;
  private static final boolean INTERNAL_BUILD = false;
  // The version this build is stamped with (the checkout's build sets none of its own).
  private static final String VERSION_NAME = "1.0";
  private static final int VERSION_CODE = 1;

  private BuildConstants() {
  }

  public static boolean isDebugBuild() {
    return DEBUG_BUILD;
  }

  public static boolean isInternalBuild() {
    return INTERNAL_BUILD;
  }

  public static String getVersionName() {
    return VERSION_NAME;
  }

  public static int getVersionCode() {
    return VERSION_CODE;
  }
}
