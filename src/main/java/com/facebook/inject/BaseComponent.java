/*
 * Every Scope query and getOrCreate goes to the wrapped component, so objects cached through a
 * subclass share the component's cache and its thread's scope stack.
 */
package com.facebook.inject;

/**
 * An injection context that lives in a component: its scope, scope stack and parent are the
 * component's.
 */
public abstract class BaseComponent implements Scope {

  private final Component component;

  public BaseComponent(Component component) {
    this.component = component;
  }

  @Override
  public Scope getScope() {
    return component.getScope();
  }

  @Override
  public ContextStack getScopes() {
    return component.getScopes();
  }

  @Override
  public InjectionContext getParent() {
    return component.getParent();
  }

  @Override
  public <K> Object getOrCreate(Class cls, K key, com.facebook.common.b.Function<K, Object> factory) {
    // Key and factory are passed through unchanged; the component's cache decides whether the
    // factory runs.
    return component.getOrCreate(cls, key, factory);
  }
}
