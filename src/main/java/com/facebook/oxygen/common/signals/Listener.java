package com.facebook.oxygen.common.signals;

/** A simple listener that gets called when a signal is raised. */
public interface Listener {
  /**
   * Called on the thread that fires the signal, outside the signal's lock.
   */
  void onSignal();
}
