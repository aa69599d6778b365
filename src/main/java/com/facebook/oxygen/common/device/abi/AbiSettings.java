/*
 * Holds compile-time constants: six boolean flags, all false, and three ABI name arrays, of which
 * only the supported list has an entry.
 */
package com.facebook.oxygen.common.device.abi;

public class AbiSettings {
  public static final boolean FLAG_C = false;

  public static final boolean FLAG_D = false;

  public static final boolean FLAG_E = false;

  public static final boolean FLAG_F = false;

  public static final boolean FLAG_G = false;

  public static final boolean FLAG_H = false;

  public static final String[] UNSUPPORTED_ABIS = new String[] {};

  public static final String[] LEGACY_ABIS = new String[] {};

  public static final String[] SUPPORTED_ABIS = new String[] {"arm64"};
}
