/*
 * Builds an InjectorRegistry for a scope, which must be a Component or the cast fails.
 */
package com.facebook.inject;

class ScopeFactory implements com.facebook.common.b.Function<Scope, Object> {

  @Override
  public InjectorRegistry apply(Scope scope) {
    return new InjectorRegistry((Component) scope);
  }
}
