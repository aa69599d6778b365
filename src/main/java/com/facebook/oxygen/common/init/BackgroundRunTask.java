/*
 * Runnable that calls runBackground on the given AppInitializer; scheduleBackground submits it to
 * an executor.
 */
package com.facebook.oxygen.common.init;

/** Essentially an anonymous class. */
class BackgroundRunTask implements Runnable {
  final AppInitializer initializer;

  BackgroundRunTask(AppInitializer appInitializer) {
    initializer = appInitializer;
  }

  @Override
  public void run() {
    initializer.runBackground();
  }
}
