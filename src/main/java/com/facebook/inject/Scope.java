/*
 * Injection context that creates and caches one object per class through a key-driven factory.
 */
package com.facebook.inject;

public interface Scope extends InjectionContext {
  public <K> Object getOrCreate(
      Class cls, K key, com.facebook.common.b.Function<K, Object> factory);
}
