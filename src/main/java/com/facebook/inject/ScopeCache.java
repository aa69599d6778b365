/*
 * Per-class cache that builds each object once with a caller-supplied factory.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ScopeCache {
  private final Map<Class, Object> instances = new HashMap<Class, Object>(2);

  public <K> Object getOrCreate(
      Class cls, K key, com.facebook.common.b.Function<K, Object> factory) {
    // An unlocked first read of the plain HashMap; the re-read under the lock decides whether the
    // factory runs.
    Object instance = instances.get(cls);
    if (instance == null) {
      synchronized (instances) {
        instance = instances.get(cls);
        if (instance == null) {
          try {
            // A factory exception is wrapped in IllegalStateException naming the class, and
            // nothing is cached. A null result is stored but reads back as a miss, so the factory
            // runs again next time.
            instance = factory.apply(key);
            instances.put(cls, instance);
          } catch (Exception e) {
            throw new IllegalStateException(
                "Error creating the scope " + cls.getCanonicalName(), e);
          }
        }
      }
    }
    return instance;
  }
}
