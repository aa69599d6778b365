package com.facebook.uniqueid;

import java.util.UUID;

/** Stand-in for the maker's unique-id library (com.facebook.uniqueid): a new random id per call. */
public final class UniqueIdGenerator {
  private UniqueIdGenerator() {}

  public static String generate() {
    return UUID.randomUUID().toString();
  }
}
