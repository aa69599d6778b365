// Stand-in for the maker's shortened trace-id helper com.facebook.common.f.a_2 (its general
// com.facebook.common library, not served): a fresh random id per call.
package com.facebook.common.f;

import java.util.UUID;

public final class a_2 {
  private a_2() {}

  public static UUID a() {
    return UUID.randomUUID();
  }
}
