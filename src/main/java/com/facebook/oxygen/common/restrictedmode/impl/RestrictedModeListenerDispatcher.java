/*
 * Delivers restricted-mode changes to listeners gathered from two registries, the Ultralight set
 * and the InjectorRegistry set, merged into one set before the ListenerRegistry base takes them. A
 * listener that throws is reported and the loop goes on, so one failure does not stop the others.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import com.google.common.collect.Sets;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.listeners.ListenerRegistry;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeListener;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeListenerDispatcher extends ListenerRegistry<RestrictedModeListener> {
  private final InjectProvider<ErrorReporter> errorReporter;

  public RestrictedModeListenerDispatcher() {
    // Sets.union is a view over both sets without duplicates, so a listener present in both is
    // called once. Iteration lists the first set's elements first.
    super(Sets.union(
        Ultralight.getSet(BindingIds.ULTRALIGHT_RESTRICTED_MODE_LISTENERS),
        InjectorRegistry.getSet(BindingIds.RESTRICTED_MODE_LISTENERS)));
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  }

  public void dispatchModeChanged(
      RestrictedModeController controller, RestrictedModeChangeType changeType) {
    for (RestrictedModeListener listener : getListeners()) {
      try {
        // The error reporter is fetched only when a listener fails.
        listener.onRestrictedModeChanged(controller, changeType);
      } catch (Throwable e) {
        errorReporter.get().report(
            "RestrictedModeListenerDispatcher", "Listeners crashed.", e);
      }
    }
  }

  public static final RestrictedModeListenerDispatcher create(
      int unused, InjectionContext c, Object _ignore) {
    return new RestrictedModeListenerDispatcher();
  }
}
