/*
 * Telephony callback that, on each service-state change, logs a debug line and has the owning
 * tracker query the SIM again; the ServiceState value itself is never read.
 */
package com.facebook.preloads.platform.common.sim;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.facebook.debug.logging.DebugLog;

class ServiceStateListener extends PhoneStateListener {

  final SimTracker tracker;

  ServiceStateListener(SimTracker tracker) {
    super();
    this.tracker = tracker;
  }

  @Override
  public void onServiceStateChanged(ServiceState serviceState) {
    DebugLog.debug("SimTracker", "onServiceStateChanged()");
    // checkSimState also resets the tracker's periodic poll timer.
    tracker.checkSimState();
  }
}
