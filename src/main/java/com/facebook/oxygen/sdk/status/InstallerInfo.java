/*
 * Declares the InstallerType enum, a fixed set of installer categories nested in an otherwise
 * empty InstallerInfo class.
 */
package com.facebook.oxygen.sdk.status;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class InstallerInfo {

  public enum InstallerType {
    FB_INSTALLER_OLD_SIGN,
    FB_INSTALLER_NEW_SIGN,
    FB_INSTALLER_UPDATE_ONLY_SIGN,
    FB_INSTALLER_OEM_SIGN,
    FB_INSTALLER_UNKNOWN_SIGN,

    FB_DEVICE_OWNER,

    TRITIUM
  }

}
