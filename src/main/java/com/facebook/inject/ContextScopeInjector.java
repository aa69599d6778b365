/*
 * Keeps the given context and a value slot of its own, while resolution goes through the component
 * handed to BaseInjector.
 */
package com.facebook.inject;

import android.content.Context;

/** Injects in the application component on behalf of a context other than the application's. */
public class ContextScopeInjector extends BaseInjector {

  private final Context context;
  /**
   * Starts as null; get and set take no lock, so the last write wins.
   */
  private volatile Object value;

  public ContextScopeInjector(Component component, Context context) {
    super(component);
    this.context = context;
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public boolean isAppScope() {
    return false;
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
