/*
 * Describes a preload SDK entry by its type and a preferred flag, both read by SdkInfoSorter's
 * comparator, plus enums for package origin and installed space.
 */
package com.facebook.oxygen.sdk.status;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PreloadSdkInfo {
  public SdkType sdkType;
  public boolean preferred;

  public enum SdkType {
    NONE,
    FACEBOOK_PRELOAD_PROGRAM,
    DEPRECATED_FACEBOOK_DEVICE_OWNER,
    OCULUS,
    TRITIUM
  }

  public enum PackageOrigin {
    PRELOADED,
    SIDELOADED
  }

  public enum PackageInstalledSpace {
    STANDARD,
    PRIVATE_SPACE,
    UNKNOWN
  }

}
