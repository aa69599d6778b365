/*
 * Runs app startup in two phases in sequence: the foreground initializers run in a task on the
 * foreground executor, and the background phase is submitted only after that task succeeds, with
 * every step reported through InitListenerHub. The future returned by start() is completed by
 * BackgroundCallback or failed by either callback, and GateOpenTask, added as its listener, opens
 * InitGate whenever that future completes. A failing initializer is handed to every failure
 * listener and the loop continues; with no failure listener bound, the failure is rethrown, ending
 * the phase and failing the returned future.
 */
package com.facebook.oxygen.common.init;

import com.google.common.collect.Sets;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Iterator;
import java.util.Set;

/** Class that orchestrates application initialization phases. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AppInitializer {
  final InjectProvider<InitGate> gate =
      InjectorRegistry.getProvider(BindingIds.INIT_GATE);

  private final InjectProvider<ListeningExecutorService>
      foregroundExecutor = InjectorRegistry.getProvider(BindingIds.FOREGROUND_EXECUTOR);
  private final InjectProvider<ListeningExecutorService>
      backgroundExecutor = InjectorRegistry.getProvider(BindingIds.BACKGROUND_EXECUTOR);

  /**
   * Sets.union returns a view: iteration gives the Ultralight entries first, then the registry
   * entries not already present, so an initializer bound in both runs once.
   */
  private final Set<ForegroundInitializer> foregroundInitializers =
      Sets.union(
          Ultralight.getSet(BindingIds.ULTRALIGHT_FOREGROUND_INITIALIZER_SET),
          InjectorRegistry.getSet(BindingIds.FOREGROUND_INITIALIZER_SET));
  private final Set<BackgroundInitializer> backgroundInitializers =
      Sets.union(
          Ultralight.getSet(BindingIds.ULTRALIGHT_BACKGROUND_INITIALIZER_SET),
          InjectorRegistry.getSet(BindingIds.BACKGROUND_INITIALIZER_SET));

  final InjectProvider<InitListenerHub>
      listeners = Ultralight.getProvider(BindingIds.INIT_LISTENER_HUB);
  private final Set<InitFailureListener>
      failureHandlers = Ultralight.getSet(BindingIds.INIT_FAILURE_LISTENER_SET);

  public static final AppInitializer create(
      int id, InjectionContext context, Object arg) {
    return new AppInitializer();
  }

  public AppInitializer() {}

  public ListenableFuture<Void> start() {
    final SettableFuture<Void> result = SettableFuture.create();
    // Runs on the calling thread before anything is scheduled, so a throwing start observer with
    // no failure listener bound makes start() throw instead of returning a future.
    listeners.get().notifyStart();
    // Opens the gate once the whole init chain has finished.
    result.addListener(
        new GateOpenTask(this),
        foregroundExecutor.get());
    scheduleForeground(result);
    return result;
  }

  private void scheduleForeground(final SettableFuture<Void> result) {
    ListenableFuture<?> task = foregroundExecutor.get().submit(
        new ForegroundRunTask(this));

    // Success chains into scheduleBackground with the same result future; failure fails that
    // future, so the background phase is skipped.
    Futures.addCallback(
        task,
        new ForegroundCallback(this, result),
        foregroundExecutor.get());
  }

  final void scheduleBackground(final SettableFuture<Void> result) {
    ListenableFuture<?> task = foregroundExecutor.get().submit(
        new BackgroundRunTask(this));

    Futures.addCallback(
        task,
        new BackgroundCallback(this, result),
        backgroundExecutor.get());
  }

  /**
   * Example: with initializers A and B and a failure listener bound, A throwing is reported and B
   * still runs; with none bound, A's exception escapes, so notifyRemoved(A), B and notifyDone are
   * all skipped.
   */
  final void runForeground() {
    listeners.get().notifyReady();
    Iterator<ForegroundInitializer> it = foregroundInitializers.iterator();
    while (it.hasNext()) {
      ForegroundInitializer init = it.next();
      listeners.get().notifyAdded(init);
      try {
        init.initialize();
      } catch (Throwable ex) {
        reportFailure(init, ex);
      }
      listeners.get().notifyRemoved(init);
    }
    listeners.get().notifyDone();
  }

  final void runBackground() {
    listeners.get().notifyPaused();
    Iterator<BackgroundInitializer> it = backgroundInitializers.iterator();
    while (it.hasNext()) {
      BackgroundInitializer init = it.next();
      listeners.get().notifyInstalled(init);
      try {
        init.initialize();
      } catch (Throwable ex) {
        reportFailure(init, ex);
      }
      listeners.get().notifyUninstalled(init);
    }
    listeners.get().notifyResumed();
  }
  private void reportFailure(Object failed, Throwable t) {
    if (failureHandlers.isEmpty()) {
      throw new RuntimeException("Initializer failed: " + failed.getClass().getName(), t);
    }

    Iterator<InitFailureListener> it = failureHandlers.iterator();
    while (it.hasNext()) {
      InitFailureListener notify = it.next();
      notify.onInitializerFailed(failed, t);
    }
  }
}
