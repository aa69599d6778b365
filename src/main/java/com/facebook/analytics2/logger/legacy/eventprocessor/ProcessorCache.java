/*
 * Declares a long lookup by string key, plus a HashMap constant shared by every implementer.
 */
package com.facebook.analytics2.logger.legacy.eventprocessor;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ProcessorCache {
  Map<String, Long> cache = new HashMap<>();

  long getCachedValue(String key);
}
