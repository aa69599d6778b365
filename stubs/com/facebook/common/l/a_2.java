package com.facebook.common.l;

/**
 * Stand-in for the maker's nullness helper, known only by its shortened name
 * (com.facebook.common.l.a_2): a(value) declares a value non-null to the analyser and returns it
 * unchecked (the logger hands it settings the app never sets).
 */
public final class a_2 {
  private a_2() {}

  public static <T> T a(T value) {
    return value;
  }
}
