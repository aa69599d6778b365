/*
 * Forwards the debug-build check to BuildConstants, so sdk code depends on a single place for it.
 */
package com.facebook.oxygen.sdk.build;

import com.facebook.common.build.BuildConstants;

/** Build type as the sdk sees it: debug builds trust the debug certificates. */
public final class BuildFlags {
  public static boolean isDebugBuild() {
    return BuildConstants.isDebugBuild();
  }

  private BuildFlags() {}
}
