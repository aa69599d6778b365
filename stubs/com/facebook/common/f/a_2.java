package com.facebook.common.f;

import java.util.UUID;

/**
 * Stand-in for the maker's UUID helper, known only by its shortened name (com.facebook.common.f.a_2):
 * a() gives a new random UUID.
 */
public final class a_2 {
  private a_2() {}

  public static UUID a() {
    return UUID.randomUUID();
  }
}
