// Stand-in for the maker's general build-info library (com.facebook.common.build): which kind of
// build this is. The real values are fixed by the build system; this build is a release (prod) build.
package com.facebook.common.build;

public final class BuildInfo {
  private BuildInfo() {
  }

  public static boolean isDebugBuild() {
    return BuildConstants.isDebugBuild();
  }

  public static boolean isDevBuild() {
    return false;
  }

  public static boolean isProd() {
    return !isDevBuild();
  }
}
