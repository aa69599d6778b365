/*
 * The one application component is built lazily; get(Context) chooses between the empty injector
 * and a fresh per-context injector over it. All injectors built on it share its cache.
 */
package com.facebook.inject;

import android.content.Context;

/**
 * The application's injection scope. It caches one object per class (for example the component's
 * InjectorRegistry), and its scope stack is the calling thread's Ultralight stack, so pushes and
 * pops made through it stay paired per thread.
 */
public class Component implements Scope {

  /**
   * Volatile, so the double-checked locking below never hands another thread a partly built
   * component.
   */
  private static volatile Component application;

  private final ScopeCache cache = new ScopeCache();

  /** The application's component, made on first use. */
  static Component getApplication() {
    Component component = application;
    if (component == null) {
      synchronized (Component.class) {
        // Read again under the lock, so two threads racing on first use create only one component.
        component = application;
        if (component == null) {
          component = new Component();
          application = component;
        }
      }
    }
    return component;
  }

  /**
   * The injector for a context: the application context gets the empty (application) injector,
   * any other context an injector of its own in the application component.
   */
  public static ContextInjector get(Context context) {
    Context app = context.getApplicationContext();
    // Passing the Application itself (or a context whose application context is null) gives the
    // empty injector.
    if (app == null || app == context) {
      return EmptyInjectors.get();
    }
    // A new injector on every call, never cached: two calls with the same context give two
    // injectors, each with its own value slot.
    return new ContextScopeInjector(getApplication(), context);
  }

  @Override
  public ContextInjector getContextInjector() {
    return EmptyInjectors.get();
  }

  @Override
  public Scope getScope() {
    return this;
  }

  @Override
  public ContextStack getScopes() {
    return Ultralight.stack.get();
  }

  /** The application component has no enclosing context: its parent is the empty injector. */
  @Override
  public InjectionContext getParent() {
    return EmptyInjectors.get();
  }

  @Override
  public <K> Object getOrCreate(Class cls, K key, com.facebook.common.b.Function<K, Object> factory) {
    // One cache for the whole application component, shared by every injector built on it.
    return cache.getOrCreate(cls, key, factory);
  }
}
