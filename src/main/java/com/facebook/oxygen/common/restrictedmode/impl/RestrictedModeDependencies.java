/*
 * Captures the application context once at construction and keeps a provider for the
 * restricted-mode controller binding, so the controller itself is resolved only when the provider
 * is asked for it. The static create method lets the injection framework build an instance and
 * ignores its arguments.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;

@Nullsafe(Nullsafe.Mode.LOCAL)
@SuppressWarnings("unused")
public class RestrictedModeDependencies {
  private final Context appContext;
  private final InjectProvider<RestrictedModeController> restrictedModeController;

  public RestrictedModeDependencies() {
    this.appContext = AppContextProvider.getAppContext();

    this.restrictedModeController =
        InjectorRegistry.getProvider(BindingIds.RESTRICTED_MODE_CONTROLLER);
  }

  public static final RestrictedModeDependencies create(
      int unused, InjectionContext c, Object _ignore) {
    return new RestrictedModeDependencies();
  }
}
