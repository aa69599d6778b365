package com.facebook.infer.annotation;

/**
 * Stand-in for the Infer annotations' Assertions (outside code), known by shortened member names: a
 * assumes a value is not null and returns it unchecked; b asserts it is not null.
 */
public final class Assertions {
  private Assertions() {}

  public static <T> T a(T value) {
    return value;
  }

  public static <T> T a(T value, String message) {
    return value;
  }

  public static <T> T b(T value) {
    if (value == null) {
      throw new AssertionError("Unexpected null value");
    }
    return value;
  }

  public static <T> T b(T value, String message) {
    if (value == null) {
      throw new AssertionError(message);
    }
    return value;
  }
}
