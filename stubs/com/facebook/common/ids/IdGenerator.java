// Stand-in for the maker's id helper (com.facebook.common.ids), not served: a fresh random id per call.
package com.facebook.common.ids;

import java.util.UUID;

public final class IdGenerator {
  private IdGenerator() {}

  public static UUID next() {
    return UUID.randomUUID();
  }
}
