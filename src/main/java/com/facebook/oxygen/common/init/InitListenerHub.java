/*
 * Fans out each initialization event to the matching observer set: start and stop go to
 * InitStateObserver, high-priority phase events go to HighPriInitObserver, and low-priority events
 * go to LowPriInitObserver. Every notify method walks its set and catches any Throwable per
 * observer, handing it to reportFailure, so one failing observer does not stop later ones while
 * failure listeners are bound. With no failure listener bound, reportFailure throws, which aborts
 * the loop and propagates to the caller, AppInitializer.
 */
package com.facebook.oxygen.common.init;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.initflow.HighPriInitObserver;
import com.facebook.oxygen.common.initflow.InitStateObserver;
import com.facebook.oxygen.common.initflow.LowPriInitObserver;

import java.util.Iterator;
import java.util.Set;

/**
 * Class used to report various initialization states to objects that are interested in those.
 *
 * <p>This class is used by {@link AppInitializer}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class InitListenerHub {
  /**
   * Iterated by notifyStart and notifyStop, which AppInitializer calls from start() and from
   * GateOpenTask.
   */
  private final Set<InitStateObserver> startStopListeners =
      InjectorRegistry.getSet(BindingIds.INIT_STATE_OBSERVER_SET);
  /**
   * Receives the high-priority events: AppInitializer sends notifyReady, then notifyAdded and
   * notifyRemoved around each foreground initializer, then notifyDone.
   */
  private final Set<HighPriInitObserver> readyListeners =
      InjectorRegistry.getSet(BindingIds.HIGH_PRI_INIT_OBSERVER_SET);
  /**
   * Receives the low-priority events in the order notifyPaused, then notifyInstalled and
   * notifyUninstalled per background initializer, then notifyResumed.
   */
  private final Set<LowPriInitObserver> stateListeners =
      InjectorRegistry.getSet(BindingIds.LOW_PRI_INIT_OBSERVER_SET);
  /**
   * Resolved from the same binding as AppInitializer's failure handlers, but here failures go to
   * onListenerFailed rather than onInitializerFailed.
   */
  private final Set<InitFailureListener> failureHandlers =
      Ultralight.getSet(BindingIds.INIT_FAILURE_LISTENER_SET);

  public static final InitListenerHub create(
      int id, InjectionContext context, Object arg) {
    return new InitListenerHub();
  }

  public InitListenerHub() {}

  public void notifyStart() {
    Iterator<InitStateObserver> it = startStopListeners.iterator();
    while (it.hasNext()) {
      InitStateObserver listener = it.next();
      try {
        listener.onInitStarted();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  /**
   * Runs from GateOpenTask after the gate is opened, whether the init chain succeeded or failed.
   */
  public void notifyStop() {
    Iterator<InitStateObserver> it = startStopListeners.iterator();
    while (it.hasNext()) {
      InitStateObserver listener = it.next();
      try {
        listener.onInitComplete();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  /** Reports to all supplied {@link HighPriInitObserver}s that the high-priority phase starts. */
  public void notifyReady() {
    Iterator<HighPriInitObserver> it = readyListeners.iterator();
    while (it.hasNext()) {
      HighPriInitObserver listener = it.next();
      try {
        listener.startHighPriPhase();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  public void notifyAdded(ForegroundInitializer installer) {
    Iterator<HighPriInitObserver> it = this.readyListeners.iterator();
    while (it.hasNext()) {
      HighPriInitObserver listener = it.next();
      try {
        listener.startHighPriTask(installer);
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  /**
   * Called after the initializer returns or after its failure has been reported; it is skipped
   * when that failure was rethrown.
   */
  public void notifyRemoved(ForegroundInitializer installer) {
    Iterator<HighPriInitObserver> it = this.readyListeners.iterator();
    while (it.hasNext()) {
      HighPriInitObserver listener = it.next();
      try {
        listener.completeHighPriTask(installer);
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  public void notifyDone() {
    Iterator<HighPriInitObserver> it = this.readyListeners.iterator();
    while (it.hasNext()) {
      HighPriInitObserver listener = it.next();
      try {
        listener.completeHighPriPhase();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  /** Reports to all supplied {@link LowPriInitObserver}s that the low-priority phase starts. */
  public void notifyPaused() {
    Iterator<LowPriInitObserver> it = this.stateListeners.iterator();
    while (it.hasNext()) {
      LowPriInitObserver listener = it.next();
      try {
        listener.startLowPriPhase();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  public void notifyInstalled(BackgroundInitializer installer) {
    Iterator<LowPriInitObserver> it = this.stateListeners.iterator();
    while (it.hasNext()) {
      LowPriInitObserver listener = it.next();
      try {
        listener.startLowPriTask(installer);
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  public void notifyUninstalled(BackgroundInitializer installer) {
    Iterator<LowPriInitObserver> it = this.stateListeners.iterator();
    while (it.hasNext()) {
      LowPriInitObserver listener = it.next();
      try {
        listener.completeLowPriTask(installer);
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  public void notifyResumed() {
    Iterator<LowPriInitObserver> it = this.stateListeners.iterator();
    while (it.hasNext()) {
      LowPriInitObserver listener = it.next();
      try {
        listener.completeLowPriPhase();
      } catch (Throwable ex) {
        reportFailure(listener, ex);
      }
    }
  }

  /**
   * Example: with two failure listeners bound, an observer that throws is passed to both through
   * onListenerFailed and the notify loop continues with the next observer; with none bound, the
   * RuntimeException naming the observer's class escapes the notify method.
   */
  private void reportFailure(Object failed, Throwable t) {
    if (failureHandlers.isEmpty()) {
      throw new RuntimeException("Init listener failed: " + failed.getClass().getName(), t);
    }

    Iterator<InitFailureListener> it = failureHandlers.iterator();
    while (it.hasNext()) {
      InitFailureListener notify = it.next();
      notify.onListenerFailed(failed, t);
    }
  }
}
