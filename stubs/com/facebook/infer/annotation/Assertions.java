package com.facebook.infer.annotation;

import android.util.Log;

/**
 * Stand-in for the Infer annotations' Assertions (outside code): assumeNotNull declares a value not
 * null and returns it unchecked; assertNotNull asserts it is not null; assertUnreachable reports a
 * message about code that should not be reached (its caller goes on afterwards, so here it logs and
 * returns).
 */
public final class Assertions {
  private Assertions() {}

  public static <T> T assumeNotNull(T value) {
    return value;
  }

  public static <T> T assumeNotNull(T value, String message) {
    return value;
  }

  public static <T> T assertNotNull(T value) {
    if (value == null) {
      throw new AssertionError("Unexpected null value");
    }
    return value;
  }

  public static <T> T assertNotNull(T value, String message) {
    if (value == null) {
      throw new AssertionError(message);
    }
    return value;
  }

  /**
   * Logs and returns here, unlike Infer's Assertions, which throws an AssertionError.
   */
  public static void assertUnreachable(String message) {
    Log.w("Infer", message);
  }
}
