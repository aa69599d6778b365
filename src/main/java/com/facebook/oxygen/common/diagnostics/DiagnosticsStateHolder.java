/*
 * Holds a lazily resolved DiagnosticsState provider taken from the injector registry. create
 * ignores its arguments, and the constructor only fetches the provider without building the state.
 */
package com.facebook.oxygen.common.diagnostics;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DiagnosticsStateHolder {
  private final InjectProvider<DiagnosticsState> stateProvider;

  public static final DiagnosticsStateHolder create(
      @SuppressWarnings("unused") final int ignored_unused,
      @SuppressWarnings("unused") final InjectionContext injectionContext,
      @SuppressWarnings("unused") final Object ignored_unused2) {
    return new DiagnosticsStateHolder();
  }

  public DiagnosticsStateHolder() {
    stateProvider = InjectorRegistry.getProvider(BindingIds.DIAGNOSTICS_STATE);
  }
}
