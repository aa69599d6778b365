package com.facebook.common.l;

/**
 * Stand-in for the maker's nullness helper, whose own class and method names are not known (its
 * package is known only by the shortened name com.facebook.common.l): assumeNotNull(value) declares a
 * value non-null to the analyser and returns it unchecked (the logger hands it settings the app never
 * sets).
 */
public final class Nullness {
  private Nullness() {}

  public static <T> T assumeNotNull(T value) {
    return value;
  }
}
