/*
 * Runnable that calls runForeground on the given AppInitializer; scheduleForeground submits it to
 * the foreground executor.
 */
package com.facebook.oxygen.common.init;

/** Essentially an anonymous class. */
class ForegroundRunTask implements Runnable {
  final AppInitializer initializer;

  ForegroundRunTask(AppInitializer appInitializer) {
    initializer = appInitializer;
  }

  @Override
  public void run() {
    initializer.runForeground();
  }
}
