/*
 * Receiver of two SIM events, each given the SimInfo that triggered it.
 */
package com.facebook.preloads.platform.common.sim;

public interface SimListener {

  void onFirstSim(SimInfo info);

  void onNewSim(SimInfo info);
}
