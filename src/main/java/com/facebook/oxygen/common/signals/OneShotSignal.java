package com.facebook.oxygen.common.signals;

import com.facebook.infer.annotation.Nullsafe;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A self managed signal that can notify listeners that something happened. The signal can be fired
 * only once.
 *
 * <p>The signal manages strong references to its listeners.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class OneShotSignal {
  /**
   * Keeps insertion order, so listeners are notified in the order they were added. A listener
   * added twice is called once.
   */
  private final Set<Listener> listeners = new LinkedHashSet<>();

  /** Whether this signal has been fired. */
  private boolean fired = false;

  /** Register a listener to be notified when the signal fires. */
  public synchronized void addListener(Listener listener) {
    listeners.add(listener);
  }

  /**
   * Fire the signal.
   *
   * <p>Notify all registered listeners; later calls do nothing.
   */
  public void fire() {
    Set<Listener> currentListeners;
    synchronized (this) {
      if (fired) {
        return;
      }
      fired = true;
      // The snapshot is taken under the lock and listeners run outside it. A listener that calls
      // back into the signal then sees fired already true and cannot deadlock on the lock.
      currentListeners = new LinkedHashSet<>(listeners);
    }

    for (Listener listener : currentListeners) {
      listener.onSignal();
    }
  }
}
