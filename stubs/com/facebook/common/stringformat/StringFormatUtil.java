package com.facebook.common.stringformat;

import java.util.Locale;

/** Stand-in for the maker's StringFormatUtil (com.facebook.common.stringformat): formats in a fixed locale. */
public final class StringFormatUtil {
  private StringFormatUtil() {}

  public static String formatStrLocaleSafe(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }
}
