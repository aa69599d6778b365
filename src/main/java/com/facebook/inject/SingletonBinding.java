/*
 * Reads and writes its value directly in InjectorRegistry's shared instance cache under key, so it
 * sees what normal lookups have cached.
 */
package com.facebook.inject;

class SingletonBinding extends ScopedValue {
  final Integer key;

  SingletonBinding(Integer hash, Integer key) {
    super(hash);
    this.key = key;
  }

  @Override
  public /* Nullable */ Object getValue() {
    return InjectorRegistry.instances.get(key);
  }

  @Override
  public void setValue(/* Nullable */ Object object) {
    InjectorRegistry.instances.put(key, object);
  }
}
