/*
 * Copies constants from AbiSettings into private static fields and exposes three of them through
 * static getters. With every source constant set to false, each getter returns false.
 */
package com.facebook.oxygen.common.device;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.device.abi.AbiSettings;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceFlags {

  private static final boolean flagC = AbiSettings.FLAG_C;
  private static final boolean flagH = AbiSettings.FLAG_H;
  private static final boolean flagF = AbiSettings.FLAG_F;
  private static final boolean flagG = AbiSettings.FLAG_G;

  private static final boolean flagD = AbiSettings.FLAG_D;
  private static final boolean flagE = AbiSettings.FLAG_E;

  public static boolean isEnabled() {
    return flagC;
  }

  public static boolean isFlagG() {
    return flagG;
  }

  public static boolean isTempMetaTosEnabled() {
    return flagE;
  }
}
