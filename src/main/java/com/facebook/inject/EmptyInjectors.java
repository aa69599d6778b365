/*
 * Two lazily built singletons over the same application component, guarded by the same class lock.
 * Each keeps its own value slot, and each reads its context from AppContextProvider at every call.
 */
package com.facebook.inject;

import android.content.Context;

import com.common.app.context.AppContextProvider;

/**
 * An injector for callers that name none: it resolves in the application component with the
 * application context, and is its own parent. get() gives the process's empty injector;
 * getDefault() the DefaultEmptyInjector that Ultralight.get(int) uses, which InjectionTracker
 * leaves untracked.
 */
public class EmptyInjectors extends BaseInjector {

  private static volatile EmptyInjectors instance;
  private static volatile DefaultEmptyInjector defaultInstance;

  /**
   * Held per injector, so the empty and the default injectors never share a value.
   */
  private volatile Object value;

  EmptyInjectors(Component component) {
    super(component);
  }

  public static ContextInjector get() {
    // Double-checked with the volatile field, so only one instance is ever published.
    if (instance == null) {
      synchronized (EmptyInjectors.class) {
        if (instance == null) {
          instance = new EmptyInjectors(Component.getApplication());
        }
      }
    }
    return instance;
  }

  public static ContextInjector getDefault() {
    if (defaultInstance == null) {
      synchronized (EmptyInjectors.class) {
        if (defaultInstance == null) {
          defaultInstance = new DefaultEmptyInjector(Component.getApplication());
        }
      }
    }
    return defaultInstance;
  }

  @Override
  public InjectionContext getParent() {
    // Being its own parent, following getParent from here always gives this same injector.
    return this;
  }

  @Override
  public Context getContext() {
    // Not stored; read on each call, so it reflects whatever AppContextProvider holds at that
    // moment.
    return AppContextProvider.getContext();
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object value) {
    this.value = value;
  }
}
