// Stand-in for the maker's general time library under its shortened name (com.facebook.common.time
// a_2): the system clock; a() is the wall time in milliseconds.
package com.facebook.common.time;

public final class a_2 {
  static final a_2 INSTANCE = new a_2();

  private a_2() {
  }

  public long a() {
    return System.currentTimeMillis();
  }
}
