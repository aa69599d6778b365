/* Stand-in for the maker's text helpers (com.facebook.common.text, not served): only the empty check. */
package com.facebook.common.text;

public final class TextUtil {
  private TextUtil() {}

  public static boolean isNullOrEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }
}
