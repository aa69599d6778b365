// Stand-in for the maker's UUID helper (com.facebook.common.uuid), not served: random (v4) UUIDs.
package com.facebook.common.uuid;

import java.util.UUID;

public final class UuidGenerator {
  private UuidGenerator() {}

  public static UUID generate() {
    return UUID.randomUUID();
  }

  public static UUID randomUuid() {
    return UUID.randomUUID();
  }
}
