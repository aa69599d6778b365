/*
 * Answers cached counter lookups from an in-memory map, returning -1 when the map is empty or
 * lacks the key.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;

/**
 * An in-memory {@link ProcessorCache}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InMemoryCounterStore implements ProcessorCache {

  @Override
  public long getCachedValue(String key) {
    return !getValues().isEmpty() && getValues().containsKey(key) ? getValues().get(key) : -1L;
  }

  public Map<String, Long> getValues() {
    return cache;
  }
}
