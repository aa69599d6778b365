/*
 * A link in a chain of injection contexts, joined through getParent, with deprecated scope
 * accessors.
 */
package com.facebook.inject;

public interface InjectionContext extends InjectorLike {
  @Deprecated
  ContextInjector getContextInjector();

  @Deprecated
  Scope getScope();

  @Deprecated
  ContextStack getScopes();

  InjectionContext getParent();
}
