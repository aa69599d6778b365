/*
 * Fans SIM events out to every listener taken from two injection sets when the dispatcher is
 * built. A failure in any listener is sent to the error reporter and the loop moves on, so one
 * faulty listener cannot keep the others from being called.
 */
package com.facebook.preloads.platform.common.sim;

import com.google.common.collect.Sets;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.listeners.ListenerRegistry;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SimListenerDispatcher extends ListenerRegistry<SimListener> {

  private final ErrorReporter3 errorReporter =
      (ErrorReporter3) InjectorRegistry.getById(BindingIds.ERROR_REPORTER);

  public static final SimListenerDispatcher provide(
      int id, InjectionContext injectionContext, Object obj) {
    return new SimListenerDispatcher();
  }

  public SimListenerDispatcher() {
    // Sets.union merges the Ultralight set and the registry set; a listener present in both is
    // listed once, because the union holds distinct elements.
    super(Sets.union(
        Ultralight.getSet(BindingIds.SIM_LISTENERS_ULTRALIGHT),
        InjectorRegistry.getSet(BindingIds.SIM_LISTENERS)));
  }

  public void notifyFirstSim(SimInfo simInfo) {
    for (SimListener simListener : getListeners()) {
      // Catching Throwable, including Errors, keeps the loop going on to the next listener.
      try {
        simListener.onFirstSim(simInfo);
      } catch (Throwable err) {
        errorReporter.report("SimListenerDispatcher", err);
      }
    }
  }

  /**
   * Uses the same per-listener isolation as notifyFirstSim, for the new-SIM event.
   */
  public void notifyNewSim(SimInfo simInfo) {
    for (SimListener simListener : getListeners()) {
      try {
        simListener.onNewSim(simInfo);
      } catch (Throwable err) {
        errorReporter.report("SimListenerDispatcher", err);
      }
    }
  }
}
