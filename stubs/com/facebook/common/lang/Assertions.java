// Stand-in for the maker's general assertions library (com.facebook.common.lang): marks a value
// the caller knows to be non-null, with the reason; it is returned as given.
package com.facebook.common.lang;

public final class Assertions {
  private Assertions() {
  }

  public static <T> T assumeNotNull(T value, String reason) {
    return value;
  }
}
