/*
 * Last-in-first-out stack of injection contexts, kept once per thread to track the current
 * injector.
 */
package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ContextStack {
  private final List<InjectionContext> scopes;

  public ContextStack() {
    this.scopes = com.google.common.collect.Lists.newArrayList();
  }

  public void push(InjectionContext scope) {
    scopes.add(scope);
  }

  public void pop() {
    // Popping an empty stack throws IllegalStateException.
    com.google.common.base.Preconditions.checkState(!scopes.isEmpty());

    scopes.remove(scopes.size() - 1);
  }

  /* Nullable */
  public ContextInjector peek() {
    // The top entry is cast to ContextInjector, and an empty stack gives null.
    return scopes.isEmpty() ? null : (ContextInjector) scopes.get(scopes.size() - 1);
  }
}
