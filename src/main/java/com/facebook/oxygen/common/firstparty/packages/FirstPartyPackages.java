package com.facebook.oxygen.common.firstparty.packages;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.signatures.SdkSignatures;

/**
 * Recognizes the package names of first-party apps.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyPackages {

  /**
   * Check if a package name belongs to a first-party app.
   */
  public static boolean isFirstPartyPackage(String packageName) {
    // packageName is always the argument to equals, so a null name is compared rather than
    // dereferenced and ends up returning false.
    if (SdkSignatures.FIRST_PACKAGE_NAME.equals(packageName)) {
      return true;
    } else if (SdkSignatures.SECOND_PACKAGE_NAME.equals(packageName)) {
      return true;
    } else {
      return SdkSignatures.THIRD_PACKAGE_NAME.equals(packageName);
    }
  }

}
