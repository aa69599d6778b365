/*
 * Resolves the same DI bindings that AppInitializer and InitListenerHub read: the gate provider,
 * both initializer sets, the three observer sets and the failure listener set. Each initializer
 * set is a Sets.union view that lists Ultralight-bound entries ahead of registry-bound ones, and
 * an entry bound in both appears once. create ignores its id, context and arg and returns a new
 * instance, matching the factory signature of the other DI classes here.
 */
package com.facebook.oxygen.common.init;

import com.google.common.collect.Sets;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.initflow.HighPriInitObserver;
import com.facebook.oxygen.common.initflow.InitStateObserver;
import com.facebook.oxygen.common.initflow.LowPriInitObserver;

import java.util.Set;

/** Holds the initializers, observers and failure listeners bound for app startup. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InitRegistry {
  private final InjectProvider<InitGate> gate =
      InjectorRegistry.getProvider(BindingIds.INIT_GATE);
  private final Set<ForegroundInitializer> foregroundInitializers =
      Sets.union(
          Ultralight.getSet(BindingIds.ULTRALIGHT_FOREGROUND_INITIALIZER_SET),
          InjectorRegistry.getSet(BindingIds.FOREGROUND_INITIALIZER_SET));
  private final Set<BackgroundInitializer> backgroundInitializers =
      Sets.union(
          Ultralight.getSet(BindingIds.ULTRALIGHT_BACKGROUND_INITIALIZER_SET),
          InjectorRegistry.getSet(BindingIds.BACKGROUND_INITIALIZER_SET));
  /**
   * Same INIT_STATE_OBSERVER_SET binding that InitListenerHub iterates for start and stop events.
   */
  private final Set<InitStateObserver> startListeners =
      InjectorRegistry.getSet(BindingIds.INIT_STATE_OBSERVER_SET);
  private final Set<HighPriInitObserver> readyListeners =
      InjectorRegistry.getSet(BindingIds.HIGH_PRI_INIT_OBSERVER_SET);
  private final Set<LowPriInitObserver> stateListeners =
      InjectorRegistry.getSet(BindingIds.LOW_PRI_INIT_OBSERVER_SET);
  private final Set<InitFailureListener> failureHandlers =
      Ultralight.getSet(BindingIds.INIT_FAILURE_LISTENER_SET);

  public static final InitRegistry create(
      int id, InjectionContext context, Object arg) {
    return new InitRegistry();
  }

  public InitRegistry() {}
}
