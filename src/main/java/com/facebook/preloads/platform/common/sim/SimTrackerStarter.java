/*
 * Runnable posted by SimTracker.initialize that registers the tracker's service-state listener
 * when the handler runs it.
 */
package com.facebook.preloads.platform.common.sim;

class SimTrackerStarter implements Runnable {
  final SimTracker tracker;

  SimTrackerStarter(SimTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void run() {
    tracker.registerPhoneStateListener();
  }
}
