package com.facebook.common.preconditions;

/** Stand-in for the maker's Preconditions (com.facebook.common.preconditions): argument checks. */
public final class Preconditions {
  private Preconditions() {}

  public static <T> T checkNotNull(T value, Object message) {
    if (value == null) {
      throw new NullPointerException(String.valueOf(message));
    }
    return value;
  }
}
