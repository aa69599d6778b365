/*
 * Two static helpers that let callers treat a null string and the empty string alike.
 */
package com.facebook.rti.common.util;

/** Null-tolerant string helpers. */
public final class StringUtils {
  private StringUtils() {}

  public static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
