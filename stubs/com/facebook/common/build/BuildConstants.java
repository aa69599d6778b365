// Stand-in for the maker's general build-constants library (com.facebook.common.build): values the
// build system fixes at build time. This build is a release build, not an internal one.
package com.facebook.common.build;

public final class BuildConstants {
  private static final boolean DEBUG_BUILD = false;
  private static final boolean INTERNAL_BUILD = false;

  private BuildConstants() {
  }

  public static boolean isDebugBuild() {
    return DEBUG_BUILD;
  }

  public static boolean isInternalBuild() {
    return INTERNAL_BUILD;
  }
}
