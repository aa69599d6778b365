/*
 * Injection context that also holds a value and supplies an Android Context.
 */
package com.facebook.inject;

import android.content.Context;

public interface ContextInjector extends InjectionContext, ValueHolder {

  boolean isAppScope();

  Context getContext();

  @Override
  public Scope getScope();
}
