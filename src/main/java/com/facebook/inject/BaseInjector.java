/*
 * Base injector over a Component. It stores the component as module, answers itself as its own
 * context injector and reports app scope unless a subclass overrides that.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseInjector extends BaseComponent implements ContextInjector {

  protected final Component module;

  public BaseInjector(Component c) {
    super(c);
    module = c;
  }

  @Deprecated
  @Override
  public ContextInjector getContextInjector() {
    return this;
  }

  @Override
  public boolean isAppScope() {
    return true;
  }
}
