/*
 * Constant ABI lists and a force-enable switch: only "arm64" is supported, and the blocked and
 * restricted lists are empty.
 */
package com.facebook.oxygen.services.flags.abi;

public class CpuAbiConfig {
  public final static boolean forceEnabled = false;

  public final static String[] blockedAbis = new String[]{
  };

  public final static String[] supportedAbis = new String[]{
      "arm64",
  };

  public final static String[] restrictedAbis = new String[]{
  };
}
