/*
 * Holds a PackageManager and a comparator over PreloadSdkInfo entries, where the preferred flag
 * outranks the SDK type and a lower type rank sorts earlier.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.status.PreloadSdkInfo;

import java.util.Comparator;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SdkInfoSorter {

  private final PackageManager packageManager;
  private final SdkInfoComparator comparator = new SdkInfoComparator();

  public SdkInfoSorter(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

  // Orders preferred entries first, then by SDK type rank.
  static class SdkInfoComparator implements Comparator<PreloadSdkInfo> {
    @Override
    public int compare(PreloadSdkInfo sdkInfo1, PreloadSdkInfo sdkInfo2) {
      if (sdkInfo1.preferred != sdkInfo2.preferred) {
        if (sdkInfo1.preferred) {
          return -1;
        } else {
          if (sdkInfo2.preferred) {
            return 1;
          }
        }
      }

      // Reached only when both preferred flags match. Example: FACEBOOK_PRELOAD_PROGRAM (rank 0)
      // sorts before TRITIUM (2), which sorts before OCULUS (3).
      int rank1 = getSdkRank(sdkInfo1.sdkType);
      int rank2 = getSdkRank(sdkInfo2.sdkType);

      // Compared directly rather than by subtraction, since rank1 - rank2 overflows when one rank
      // is Integer.MAX_VALUE.
      if (rank1 < rank2) {
        return -1;
      } else if (rank1 == rank2) {
        return 0;
      } else {
        return 1;
      }
    }

    /**
     * NONE and any type without a case, such as DEPRECATED_FACEBOOK_DEVICE_OWNER, get
     * Integer.MAX_VALUE, sort last and tie with each other; a null sdkType makes the switch throw
     * NullPointerException.
     */
    private int getSdkRank(PreloadSdkInfo.SdkType sdkType) {
      switch (sdkType) {
        case NONE:
          return Integer.MAX_VALUE;
        case FACEBOOK_PRELOAD_PROGRAM:
          return 0;
        case TRITIUM:
          return 2;
        case OCULUS:
          return 3;
      }

      return Integer.MAX_VALUE;
    }
  }
}
