package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;

/**
 * An interface for providing QE Exposures.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface QeExposureListener {
  /**
   * Called to reporting exposure of experiment information.
   * @param isExposure Whether this is an exposure.
   * @param group Group name.
   * @param experiment Experiment name.
   */
  public void onExposure(boolean isExposure, String group, String experiment);
}
