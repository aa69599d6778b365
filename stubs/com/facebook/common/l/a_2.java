// Stand-in for the maker's shortened null-check helper com.facebook.common.l.a_2 (its general
// com.facebook.common library, not served): returns its argument, throwing on null.
package com.facebook.common.l;

public final class a_2 {
  private a_2() {}

  public static <T> T a(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
