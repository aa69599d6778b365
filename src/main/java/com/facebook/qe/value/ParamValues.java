/*
 * The char, short and int overloads widen the value unchanged, while from narrows long, float and
 * double with Java casts.
 */
package com.facebook.qe.value;

/**
 * Experiment parameter values are carried as ints whatever their declared type; these turn a
 * value of each type into that int.
 */
public final class ParamValues {
  private ParamValues() {}

  public static int of(char value) {
    return value;
  }

  public static int of(short value) {
    return value;
  }

  public static int of(int value) {
    return value;
  }

  /** Narrows to int; a long beyond the int range keeps its low 32 bits. */
  public static int from(long value) {
    // For example, 4294967297L, which is 2^32 + 1, gives 1.
    return (int) value;
  }

  /** Truncates toward zero. */
  public static int from(float value) {
    // For example, 2.9f gives 2 and -2.9f gives -2; NaN gives 0, and values outside the int range
    // clamp to its limits.
    return (int) value;
  }

  /** Truncates toward zero. */
  public static int from(double value) {
    return (int) value;
  }
}
