/*
 * Listener on the start() future: once it completes, successfully or not, it opens InitGate and
 * then sends the stop notification.
 */
package com.facebook.oxygen.common.init;

/** Essentially an anonymous class. */
class GateOpenTask implements Runnable {
  final AppInitializer initializer;

  GateOpenTask(AppInitializer appInitializer) {
    initializer = appInitializer;
  }

  @Override
  public void run() {
    initializer.gate.get().open();
    initializer.listeners.get().notifyStop();
  }
}
