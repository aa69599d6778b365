package com.facebook.common.f;

import java.util.UUID;

/**
 * Stand-in for the maker's UUID helper, SafeUUIDGenerator (its package is known only by the shortened
 * name com.facebook.common.f): randomUUID() gives a new random UUID.
 */
public final class SafeUUIDGenerator {
  private SafeUUIDGenerator() {}

  public static UUID randomUUID() {
    return UUID.randomUUID();
  }
}
