/*
 * Static string helpers: formatting pinned to the US locale, and a test that treats null the same
 * as an empty text.
 */
package com.facebook.preloads.platform.common.util.text;

import java.util.Locale;

/**
 * String helpers of the platform code. Callers name it under several packages; those classes
 * extend this one.
 */
public class StringFormatter {

  /**
   * Protected so the per-package classes can subclass it.
   */
  protected StringFormatter() {
  }

  /** Formats with the US locale, so numbers in logs and keys read the same on every device. */
  public static String format(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }

  public static boolean isNullOrEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  public static boolean isEmpty(CharSequence text) {
    return isNullOrEmpty(text);
  }
}
