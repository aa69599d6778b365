/*
 * Injector whose value hooks drive the registry's scope. getValue pushes this injector onto the
 * component's stack and returns that stack, and setValue pops it; the Android context comes from
 * the registry.
 */
package com.facebook.inject;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DelegatingInjector extends BaseInjector {

  private final InjectorRegistry injector;

  public DelegatingInjector(Component c, InjectorRegistry injector) {
    super(c);
    this.injector = injector;
  }

  @Override
  public Object getValue() {
    return injector.pushScope();
  }

  @Override
  public void setValue(/* Nullable */ Object ctx) {
    injector.popScope((ContextStack) ctx);
  }

  @Override
  public Context getContext() {
    return injector.getContext();
  }
}
