package com.facebook.inject;

/**
 * Builds the registry for a scope. The scope must be a Component, or the cast fails.
 */
class ScopeFactory implements com.facebook.common.b.a_2<Scope, Object> {

  @Override
  public InjectorRegistry a(Scope scope) {
    return new InjectorRegistry((Component) scope);
  }
}
